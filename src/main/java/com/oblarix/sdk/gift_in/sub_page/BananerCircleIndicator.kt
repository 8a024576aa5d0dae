/*
 * Draws a row of banner indicator dots, with the current page as a filled circle and the others as
 * outlined circles. onMeasure derives the radii and the view size from the indicator config.
 * onDraw relies on those values, so nothing sensible is drawn before the first measure. The
 * chainable on* setters take resource ids, resolve them through Tingle.getContext(), and store
 * pixels or colors in indicatorConfig. Colors also go onto the paints.
 */
package com.oblarix.sdk.gift_in.sub_page

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.oblarix.sdk.R
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator
import com.oblarix.sdk.tingle.Tingle
import kotlin.math.max

class BananerCircleIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CircleIndicator(context, attrs, defStyle) {

    private var mStrokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // The outline is the tingle_dp_1 dimension wide.
        strokeWidth = Tingle.getContext().resources.getDimension(R.dimen.tingle_dp_1)
    }

    /**
     * CircleIndicator keeps its radii to itself, so they are measured again here.
     */
    private var mNormalRadius = 0
    private var mSelectedRadius = 0
    /**
     * All dots share this vertical center, so a smaller dot sits centered against the tallest one.
     */
    private var maxRadius = 0f

    /**
     * CircleIndicator's own drawing is left out: it would fill every dot.
     */
    override fun onDraw(canvas: Canvas) {
        val mIndicatorSize = config.indicatorSize
        // With zero or one page nothing is drawn, matching the early return in onMeasure.
        if (mIndicatorSize > 1) {
            // Drawing starts one spacing in from the left, which is why the measured width counts
            // indicatorSize + 1 spacings.
            var mLeft = config.indicatorSpace * 1F
            for (i in 0 until mIndicatorSize) {
                val mIndicatorWidth = if (config.currentPosition == i) {
                    config.selectedWidth
                } else {
                    config.normalWidth
                }
                val mRadius = if (config.currentPosition == i) {
                    mSelectedRadius
                } else {
                    mNormalRadius
                }
                // 选中项实心，其余为描边圆
                val mPainter = if (config.currentPosition == i) {
                    mPaint
                } else {
                    mStrokePaint
                }
                // Example: normalWidth 10, selectedWidth 16, space 6, three dots, current 1.
                // Centers fall at x=11, 30 and 49 with y=8, and mLeft ends at 60, equal to the
                // measured width.
                canvas.drawCircle(mLeft + mRadius, maxRadius, mRadius.toFloat(), mPainter)
                mLeft += mIndicatorWidth + config.indicatorSpace
            }
        }
    }

    fun onIndicatorSpace(indicatorSpace: Int): BananerCircleIndicator {
        // The argument is a dimension resource id; its pixel value is truncated by toInt().
        indicatorConfig.indicatorSpace =
            Tingle.getContext().resources.getDimension(indicatorSpace).toInt()
        return this
    }

    fun onMargins(mMargins: IndicatorConfig.Margins): BananerCircleIndicator {
        indicatorConfig.margins = mMargins
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val indicatorSize: Int = config.indicatorSize
        if (indicatorSize <= 1) {
            return
        }
        mNormalRadius = config.normalWidth / 2
        mSelectedRadius = config.selectedWidth / 2
        // Integer halving drops odd pixels: a width of 11 gives radius 5.
        maxRadius = Math.max(mSelectedRadius, mNormalRadius).toFloat()
        // The width is (n-1) normal dots, one selected dot and n+1 gaps. For example, 2*10 + 16 +
        // 4*6 = 60.
        val mWidth = ((indicatorSize - 1) * config.normalWidth) + config.selectedWidth +
                (indicatorSize + 1) * config.indicatorSpace
        val mHeight: Int = max(config.normalWidth, config.selectedWidth)
        setMeasuredDimension(mWidth, mHeight)
    }

    fun onNormalColor(mNormalColor: Int): BananerCircleIndicator {
        indicatorConfig.normalColor = ContextCompat.getColor(Tingle.getContext(), mNormalColor)
        // Unselected outlines are drawn with mStrokePaint, so the normal color is copied onto it;
        // onSelectedColor does the same for the inherited mPaint.
        mStrokePaint.color = indicatorConfig.normalColor
        return this
    }

    fun onNormalWidth(normalWidth: Int): BananerCircleIndicator {
        indicatorConfig.normalWidth =
            Tingle.getContext().resources.getDimension(normalWidth).toInt()
        return this
    }

    fun onSelectedColor(selectedColor: Int): BananerCircleIndicator {
        indicatorConfig.selectedColor = ContextCompat.getColor(Tingle.getContext(), selectedColor)
        mPaint.color = indicatorConfig.selectedColor
        return this
    }

    fun onSelectedWidth(selectedWidth: Int): BananerCircleIndicator {
        indicatorConfig.selectedWidth =
            Tingle.getContext().resources.getDimension(selectedWidth).toInt()
        return this
    }
}
