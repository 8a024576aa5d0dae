/*
 * After each frame draws, finds the child whose centre is nearest the list's centre on the scroll
 * axis and reports its adapter position and the item count to the indicator callback. The last
 * reported pair is kept, so the callback only runs when the position or the count changes.
 */
package com.oblarix.sdk.album.utils;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Decoration of a paged gallery: after each draw it tells the indicator which page fills the
 * middle of the list, and of how many, whenever that page changes.
 */
public class GalleryDecoration extends RecyclerView.ItemDecoration {

    private Function2<Integer, Integer, Unit> indexIndicator;
    /**
     * Starts at NO_POSITION, which no reported index can equal, so the first valid draw always
     * reports.
     */
    private int mLastIndex = RecyclerView.NO_POSITION;
    /**
     * Starts at -1, which no item count can be, so the first valid draw is never taken for a
     * repeat.
     */
    private int mLastCount = -1;

    public Function2<Integer, Integer, Unit> getIndexIndicator() {
        return indexIndicator;
    }

    public void setIndexIndicator(Function2<Integer, Integer, Unit> indexIndicator) {
        this.indexIndicator = indexIndicator;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // With no callback, no layout manager or no children, there is nothing to compute.
        if (indexIndicator == null || layoutManager == null || parent.getChildCount() == 0) {
            return;
        }
        boolean horizontal = layoutManager.canScrollHorizontally();
        // On a 1080 px wide horizontal list the centre is 540.
        int center = horizontal ? parent.getWidth() / 2 : parent.getHeight() / 2;
        View closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childCenter = horizontal ? (child.getLeft() + child.getRight()) / 2
                    : (child.getTop() + child.getBottom()) / 2;
            int distance = Math.abs(childCenter - center);
            // The comparison is strict, so on a tie the earlier child wins. Example: children
            // centred at 100 and 1000 are 440 and 460 from 540, so the first is chosen.
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = child;
            }
        }
        // A child that is being removed can give NO_POSITION, and that frame is skipped.
        int index = parent.getChildAdapterPosition(closest);
        int count = state.getItemCount();
        if (index == RecyclerView.NO_POSITION || (index == mLastIndex && count == mLastCount)) {
            return;
        }
        mLastIndex = index;
        mLastCount = count;
        // The callback gets the zero-based index and then the total count.
        indexIndicator.invoke(index, count);
    }
}
