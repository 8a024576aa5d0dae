package com.oblarix.core.widgets.bubble

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import com.oblarix.sdk.R

/**
 * A chat bubble: a rounded box in bl_bubbleColor (else its plain background colour) with a small
 * arrow on the bl_arrowDirection side, behind its children. The arrow's side gets extra padding
 * so the content stays in the box.
 */
class BubbleLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mPath = Path()
    private val mRect = RectF()
    private val mArrowDirection: Int
    private val mRadius: Float
    private val mArrowSize = 8 * resources.displayMetrics.density

    init {
        val t = context.obtainStyledAttributes(attrs, R.styleable.BubbleLayout)
        mArrowDirection = t.getInt(R.styleable.BubbleLayout_bl_arrowDirection, LEFT)
        // Without bl_bubbleColor the bubble takes the colour of a plain background and replaces it.
        val bg = (background as? ColorDrawable)?.color ?: 0xFFFFFFFF.toInt()
        mPaint.color = t.getColor(R.styleable.BubbleLayout_bl_bubbleColor, bg)
        if (background is ColorDrawable) background = null
        mRadius = t.getDimension(R.styleable.BubbleLayout_bl_cornersRadius, 8 * resources.displayMetrics.density)
        t.recycle()
        val a = mArrowSize.toInt()
        setPadding(
            paddingLeft + if (mArrowDirection == LEFT) a else 0,
            paddingTop + if (mArrowDirection == TOP) a else 0,
            paddingRight + if (mArrowDirection == RIGHT) a else 0,
            paddingBottom + if (mArrowDirection == BOTTOM) a else 0
        )
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val a = mArrowSize
        mRect.set(
            if (mArrowDirection == LEFT) a else 0f,
            if (mArrowDirection == TOP) a else 0f,
            if (mArrowDirection == RIGHT) w - a else w,
            if (mArrowDirection == BOTTOM) h - a else h
        )
        mPath.reset()
        mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW)
        // The arrow points out of the box near the start of its side.
        val at = mRadius + a
        when (mArrowDirection) {
            LEFT -> { mPath.moveTo(a, at - a); mPath.lineTo(0f, at); mPath.lineTo(a, at + a) }
            RIGHT -> { mPath.moveTo(w - a, at - a); mPath.lineTo(w, at); mPath.lineTo(w - a, at + a) }
            TOP -> { mPath.moveTo(at - a, a); mPath.lineTo(at, 0f); mPath.lineTo(at + a, a) }
            else -> { mPath.moveTo(at - a, h - a); mPath.lineTo(at, h); mPath.lineTo(at + a, h - a) }
        }
        mPath.close()
        canvas.drawPath(mPath, mPaint)
        super.onDraw(canvas)
    }

    companion object {
        private const val LEFT = 0
        private const val TOP = 1
        private const val RIGHT = 2
        private const val BOTTOM = 3
    }
}
