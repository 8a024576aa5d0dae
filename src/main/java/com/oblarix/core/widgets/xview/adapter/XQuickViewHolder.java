/*
 * Wraps one item view and caches its child views by id, so repeated lookups skip findViewById. The
 * setters return this so a subclass's convert can chain them for one item.
 */
package com.oblarix.core.widgets.xview.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarix.core.utils.ImageViewExKt;

/**
 * Item holder of CommAdapter: keeps the item's views by id; every setter returns this.
 */
public class XQuickViewHolder {
    private final View mItemView;
    private final SparseArray<View> mViews = new SparseArray<>();

    public XQuickViewHolder(View itemView) {
        mItemView = itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // A hit needs no tree search; a miss searches the item view once and stores the result.
        View view = mViews.get(viewId);
        if (view == null) {
            // An id that is not in the item stores null, so a later lookup searches again.
            view = mItemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the caller assigns the result.
        return (T) view;
    }

    public XQuickViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public XQuickViewHolder setImgNet(int viewId, String url) {
        ImageView view = getView(viewId);
        // A null url is passed on as an empty string.
        ImageViewExKt.netUrl(view, url == null ? "" : url, null);
        return this;
    }

    public XQuickViewHolder setVisible(int viewId, boolean visible) {
        // Hidden views are GONE rather than INVISIBLE, so they give up their space in the layout.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Click on the whole item. */
    public XQuickViewHolder setOnClickListener(View.OnClickListener listener) {
        mItemView.setOnClickListener(listener);
        return this;
    }

    public XQuickViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
