/*
 * Draws nothing and only sizes itself: it keeps the width measured from the parent's spec and
 * takes the status bar height from BarUtils. In the layout editor the height is zero instead.
 */
package com.oblarix.sdk.utils.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.blankj.utilcode.util.BarUtils

class FakStatusBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!isInEditMode) {
            setMeasuredDimension(measuredWidth, BarUtils.getStatusBarHeight())
        } else {
            setMeasuredDimension(measuredWidth, 0)
        }
    }
}
