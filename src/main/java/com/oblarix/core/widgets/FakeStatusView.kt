package com.oblarix.core.widgets

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.blankj.utilcode.util.BarUtils

/**
 * A spacer as tall as the status bar, whose height computeStatusHeight reads once per activity.
 */
class FakeStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), statusHeight)
    }

    companion object {
        /** The status bar height in pixels, 0 until computed. */
        var statusHeight = 0
            private set

        @JvmStatic
        fun computeStatusHeight(activity: Activity) {
            statusHeight = BarUtils.getStatusBarHeight()
        }
    }
}
