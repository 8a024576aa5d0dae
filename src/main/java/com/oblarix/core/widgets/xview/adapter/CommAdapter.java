/*
 * Keeps the items in its own list and builds each item view by inflating the one layout and
 * passing a fresh XQuickViewHolder to the subclass's convert. Each mutator changes the list and
 * then calls notifyDataSetChanged.
 */
package com.oblarix.core.widgets.xview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * An XBaseAdapter over its own list, one layout per item; subclasses bind each item in convert.
 */
public abstract class CommAdapter<T> extends XBaseAdapter {
    protected final Context mContext;
    private final int mLayoutId;
    private final List<T> mData = new ArrayList<>();

    public CommAdapter(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    public abstract void convert(XQuickViewHolder holder, T item, int position);

    /**
     * The live list is returned, so changes made through it are not announced until a mutator or
     * notifyDataSetChanged runs.
     */
    public List<T> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params and the caller attaches
        // the view.
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        // A new view and holder are made on each call, so convert has to set every view it uses.
        convert(new XQuickViewHolder(view), mData.get(position), position);
        return view;
    }

    /** Replaces all items; null empties the adapter. */
    public void replaceAll(List<T> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void add(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addFirst(T item) {
        mData.add(0, item);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }
}
