/*
 * Flows its children left to right in rows, wrapping when a child would pass the right padding
 * edge. onMeasure and onLayout use the same wrapping rule. onMeasure measures every child and sums
 * the row heights into its own height. onLayout then places each child at its measured size, so
 * the two methods must keep that rule identical or children would land outside the measured area.
 */
package com.oblarix.core.widgets.xview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.oblarix.sdk.R;

/**
 * Lays out the views of an XBaseAdapter left to right, starting a new line when the next one does
 * not fit, and rebuilds them whenever the adapter's data changes.
 */
public class XFlowLayout extends XAdapterLayout {
    private final int mHorizontalSpace;
    private final int mVerticalSpace;

    public XFlowLayout(Context context) {
        this(context, null);
    }

    public XFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.XFlowLayout);
        // Both gaps default to 0 when the attribute is absent.
        mHorizontalSpace = t.getDimensionPixelSize(R.styleable.XFlowLayout_gridHorizontalSpace, 0);
        mVerticalSpace = t.getDimensionPixelSize(R.styleable.XFlowLayout_gridVerticalSpace, 0);
        t.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A child wraps only if it is not already first in its row. This way a child wider
            // than the row sits alone on a row instead of leaving an empty one. With a width of
            // 300, no padding, a 10 px gap and children 120 wide, the children are placed at x 0
            // and 130, and the third wraps because 260 + 120 > 300.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mVerticalSpace;
                lineHeight = 0;
            }
            // The gap is added after every child but is checked only against the next child's
            // right edge, so a trailing gap never forces a wrap.
            x += child.getMeasuredWidth() + mHorizontalSpace;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The height is the top of the last row plus its tallest child plus the bottom padding.
        // With no children it is just the padding.
        int height = y + lineHeight + getPaddingBottom();
        // The width is always the size given in the spec, and the height is fitted to the spec's
        // mode.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mVerticalSpace;
                lineHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mHorizontalSpace;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
