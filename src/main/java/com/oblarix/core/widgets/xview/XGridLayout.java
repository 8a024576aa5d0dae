/*
 * Places its children in mSpan equal columns, filling each row left to right. onMeasure gives
 * every child exactly the cell width and adds up the row heights. onLayout positions each child by
 * its column using that measured width. setMaxItem changes the limit passed to fillViews and
 * rebuilds the children at once.
 */
package com.oblarix.core.widgets.xview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.oblarix.sdk.R;

/**
 * Lays out the views of an XBaseAdapter in a grid of gridSpan equal columns, at most maxItem of
 * them, and rebuilds them whenever the adapter's data changes.
 */
public class XGridLayout extends XAdapterLayout {
    private int mSpan;
    private int mHorizontalSpace;
    private int mVerticalSpace;
    private int mMaxItem = Integer.MAX_VALUE;

    public XGridLayout(Context context) {
        this(context, null);
    }

    public XGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.XGridLayout);
        // A span below 1 is raised to 1, which keeps the division and modulo in measuring and
        // layout defined.
        mSpan = Math.max(1, t.getInt(R.styleable.XGridLayout_gridSpan, 1));
        mHorizontalSpace = t.getDimensionPixelSize(R.styleable.XGridLayout_gridHorizontalSpace, 0);
        mVerticalSpace = t.getDimensionPixelSize(R.styleable.XGridLayout_gridVerticalSpace, 0);
        t.recycle();
    }

    public void setMaxItem(int maxItem) {
        mMaxItem = maxItem;
        // The views are rebuilt now, so the new limit takes effect without waiting for a data
        // change.
        fillViews();
    }

    @Override
    protected int itemLimit() {
        return mMaxItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With a width of 320, padding of 10 on each side, 3 columns and a gap of 10, each cell is
        // (320 - 20 - 20) / 3 = 93 px. The leftover pixel from the integer division stays unused.
        // Narrow widths are held at 0.
        int cellWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - (mSpan - 1) * mHorizontalSpace) / mSpan);
        int cellSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The width is forced to the cell. The height follows the child's own layout params
            // within the parent's height spec.
            child.measure(cellSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // A row closes at its last column or at the last child, so a partial last row is still
            // counted.
            if (i % mSpan == mSpan - 1 || i == getChildCount() - 1) {
                // The gap is added only before rows after the first. With 3 columns and 7
                // children, rows close at i = 2, 5 and 6, giving three rows and two gaps.
                height += rowHeight + (i >= mSpan ? mVerticalSpace : 0);
                rowHeight = 0;
            }
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int column = i % mSpan;
            // The measured width equals the cell width, so a column-2 cell with 93 px cells and a
            // gap of 10 starts at 10 + 2 * 103 = 216.
            int left = getPaddingLeft() + column * (child.getMeasuredWidth() + mHorizontalSpace);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // top advances only after a full row. A partial last row needs no advance.
            if (column == mSpan - 1) {
                top += rowHeight + mVerticalSpace;
                rowHeight = 0;
            }
        }
    }
}
