/*
 * Binds BaseQuickAdapter to TinsBaseViewHolder and turns on the library's load-more, up-fetch and
 * drag modules by returning plain module instances from the factory methods the library calls.
 * Both constructors register the adapter as its own grid span lookup. As a result, in a
 * GridLayoutManager the header, footer and other fixed views fill a whole row, while data items
 * take one span each. convert is empty, so subclasses must bind item views themselves.
 */
package com.oblarix.core.recycler_adapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.GridSpanSizeLookup;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.BaseUpFetchModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.module.UpFetchModule;

import java.util.List;

public class TinsBaseQuickAdapter<T> extends BaseQuickAdapter<T, TinsBaseViewHolder> implements GridSpanSizeLookup, LoadMoreModule, UpFetchModule, DraggableModule {

    public TinsBaseQuickAdapter(int layoutResId) {
        super(layoutResId);
        // Registering in the constructor gives every instance the full-row behaviour for fixed
        // views without any setup by the caller.
        setGridSpanSizeLookup(this);
    }

    public TinsBaseQuickAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
        setGridSpanSizeLookup(this);
    }
    @Override
    protected void convert(TinsBaseViewHolder tinsBaseViewHolder, T t) {

    }

    @Override
    public BaseDraggableModule addDraggableModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseDraggableModule(baseQuickAdapter);
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    @Override
    public BaseUpFetchModule addUpFetchModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseUpFetchModule(baseQuickAdapter);
    }

    @Override
    public void onViewAttachedToWindow(TinsBaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getSpanSize(GridLayoutManager gridLayoutManager, int viewType, int position) {
        // Example: with a span count of 3, a header returns 3 and fills its row, while each data
        // item returns 1, so three items share a row.
        if (isFixedViewType(viewType)) {
            return gridLayoutManager.getSpanCount();
        }
        return 1;
    }

    /**
     * Public wrapper that lets outside code use the library's fixed-view-type check.
     */
    public boolean isOnFixedViewType(int type) {
        return isFixedViewType(type);
    }

    public RecyclerView getJssRecyclerView() {
        return getRecyclerView();
    }

    /**
     * Empties the backing list in place rather than replacing it, then redraws every row.
     */
    public void clears() {
        getData().clear();
        notifyDataSetChanged();
    }
}
