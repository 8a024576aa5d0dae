package com.oblarix.core.widgets.xview.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Subclasses supply the count and the views. Registered observers hear of changes only when
 * notifyDataSetChanged is called.
 */
public abstract class XBaseAdapter {
    private final DataSetObservable mObservable = new DataSetObservable();

    /**
     * How many views the adapter needs to display
     *
     * @return View number
     */
    public abstract int getCount();

    /**
     * Get View the needs to display in the element position
     *
     * @param position Where to display
     * @param parent   Parent view group
     * @return The view for this position
     */
    public abstract View getView(int position, ViewGroup parent);

    /**
     * Notify the observer that the data set has changed
     */
    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    /**
     *Register an observer that is called when changes happen to the data set used by this adapter
     *
     * @param observer  The DataSetObserver to be notified of changes
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        // DataSetObservable throws on a null or already registered observer. The exception is only
        // printed, so a duplicate registration is ignored.
        try {
            mObservable.registerObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     *Unregister an observer that is called when changes happen to the data set used by this adapter
     *
     * @param observer The DataSetObserver which has been registered
     */
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Unregistering a null or unknown observer also throws, and that is only printed.
        try {
            mObservable.unregisterObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
