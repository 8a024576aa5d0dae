/*
 * Makes the frame square: it measures its children using the width spec for both axes, then sets
 * both measured sides to the smaller of the resulting width and height.
 */
package com.oblarix.core.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SquareFrameLayout @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        val wd = measuredWidth
        val hi = measuredHeight
        val side = Math.min(wd, hi)
        setMeasuredDimension(side, side)
    }
}
