/*
 * Keeps its children in step with an XBaseAdapter. setAdapter moves a DataSetObserver from the old
 * adapter to the new one and then calls fillViews. Each data change calls fillViews again.
 * fillViews drops all children and adds one view per item, up to itemLimit. Subclasses measure and
 * lay out the result.
 */
package com.oblarix.core.widgets.xview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.oblarix.core.widgets.xview.adapter.XBaseAdapter;

/**
 * A ViewGroup that holds the views of an XBaseAdapter, at most itemLimit() of them, and rebuilds
 * them whenever the adapter's data changes; subclasses lay them out.
 */
public abstract class XAdapterLayout extends ViewGroup {
    private XBaseAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }
    };

    public XAdapterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XBaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(XBaseAdapter adapter) {
        if (mAdapter != null) {
            // Once unregistered, the old adapter's changes no longer rebuild this layout.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillViews();
    }

    protected int itemLimit() {
        return Integer.MAX_VALUE;
    }

    protected void fillViews() {
        // All old children are dropped first, so every rebuild holds only what the adapter returns
        // now.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        // If itemLimit returns 3 and the adapter has 5 items, 3 views are added.
        int count = Math.min(mAdapter.getCount(), itemLimit());
        for (int i = 0; i < count; i++) {
            addView(mAdapter.getView(i, this));
        }
    }
}
