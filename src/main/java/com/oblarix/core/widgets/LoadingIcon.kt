/*
 * Spinner view that draws eight dots on a ring, each shaded between a faint and a full colour
 * according to its position relative to a tick counter. start posts a runnable that increments
 * time every 80 ms and invalidates, so the bright dot steps around the ring; stop removes that
 * runnable. Attaching or becoming VISIBLE starts it, and detaching or any other visibility stops
 * it, with isStart preventing a double post. onSizeChanged sets the radii and centre that onDraw
 * needs.
 */
package com.oblarix.core.widgets

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.oblarix.sdk.R
import com.blankj.utilcode.util.ColorUtils
import kotlin.math.min
import kotlin.math.sin

/**
 *  自定义加载图标view
 * A circle composed of eight circles, rotating
 * 实现原理：渐变旋转点组成一个圆，加载部分
 */


class LoadingIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val argbEvaluator = ArgbEvaluator()
    private var mRadius: Float = 0f
    private var mRadius0: Float = 0f

    private var time = 0
    /**
     * Replaced in init by endColor at 10% alpha, or by endColor itself in the layout editor.
     */
    private var startColor = ContextCompat.getColor(context, R.color.tins_core_tins_white_33)//边
    private var endColor = 0xffffffff.toInt()//中
    private var isStart = false
    private var lineCount = 8
    /**
     * 45 degrees between dots when there are 8; avgRadians holds the same step in radians.
     */
    private var avgAngle = 360f / lineCount//间隔夹角
    private var avgRadians = Math.PI * 2 / lineCount//间隔圆弧

    private var mCenterPoint =
        PointF()//圆心

    init {

        context.obtainStyledAttributes(
            attrs,
            R.styleable.GLoadingIcon, 0, 0
        ).apply {

            endColor = getColor(R.styleable.GLoadingIcon_mLoadingIcon, endColor)
            //半透明度
            startColor = if (isInEditMode) endColor else ColorUtils.setAlphaComponent(endColor, 0.1f)
            recycle()
        }
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap =  Paint.Cap.ROUND
    }

    private val increaseTask: Runnable = object : Runnable {
        override fun run() {
            // Drawing reduces this counter modulo lineCount, so only its step position matters.
            time++
            postInvalidate(0, 0, measuredWidth, measuredHeight)
            // Reposts itself so the tick repeats until stop removes the callback.
            postDelayed(this, 80)
        }
    }

    private fun stop() {
        if (!isStart) return

        isStart = false
        removeCallbacks(increaseTask)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    //view原始布局完成后绘制：移动到中心，并旋转-90度，保持动画效果从top开始
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.translate(
            mCenterPoint.x,
            mCenterPoint.y
        )
        canvas.rotate(-90f, 0f, 0f)
        // Distance from the centre to each dot's centre: the outer radius minus the dot radius
        // keeps every dot inside the view.
        val mLeg = (mRadius - mRadius0)
        // 每个点位绘制
        for (i in 0 until lineCount) {
            val index = Math.abs(time + i)
            // 当前渐变色值
            val scale = Math.max(0.05f, 1f - ((index % lineCount) + 1) * 1f / (lineCount))
            val newColor = argbEvaluator.evaluate(
                scale,
                startColor,
                endColor
            ) as Int

            paint.color = newColor
            canvas.drawCircle(
                mLeg,
                0f,
                mRadius0 *scale,
                paint
            )
            // Each step turns the canvas a further 45 degrees, so the next dot is drawn at the
            // next position around the ring.
            canvas.rotate(-avgAngle, 0f, 0f)
        }
    }

    /**
     * 尺寸变化时重新计算
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mRadius = min(w, h) * 0.5f
        //边长圆r0
        mRadius0 = (mRadius * sin(0.5f * avgRadians) / (1 + sin(0.5f * avgRadians))).toFloat()
        mCenterPoint.set(w * 0.5f, h * 0.5f)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        when (visibility) {
            VISIBLE -> start()
            else -> stop()
        }
    }

    fun start() {
        if (isStart) return

        isStart = true
        // Drops any pending tick before posting the first one, so only one loop is ever queued.
        removeCallbacks(increaseTask)
        postDelayed(increaseTask, 80)
    }


}
