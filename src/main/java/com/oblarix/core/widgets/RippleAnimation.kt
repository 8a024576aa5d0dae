/*
 * Runs a 500 ms circular reveal centred on a view: close shrinks it to nothing and spread grows it
 * from nothing, and each calls an optional callback when the animator ends. Size comes from the
 * laid-out width and height, falling back to an unspecified measure when these are still 0. The
 * class only animates; callers set the view's visibility themselves.
 */
package com.oblarix.core.widgets

import android.animation.Animator
import android.view.View
import android.view.ViewAnimationUtils
import androidx.interpolator.view.animation.FastOutLinearInInterpolator

/**
 * 描述：提供了展开、收起(反向)的动画扩散效果，仅限api 21以上
 */
class RippleAnimation {

    /**
     * A height of 0 triggers a measure with UNSPECIFIED, which records a measured size without a
     * layout pass.
     */
    private fun getViewHeight(view: View) =
        (if (view.height > 0) view.height else measureViewSize(view).measuredHeight) * 1f

    private fun getViewWidth(view: View) =
        (if (view.width > 0) view.width else measureViewSize(view).measuredWidth) * 1f

    /**
     * Returns the view itself after measuring, so callers read measuredWidth or measuredHeight
     * from it.
     */
    private fun measureViewSize(view: View) = view.apply {
        measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    }

    //收起
    fun close(mTargetView: View, onEnd: (() -> Unit)? = null) {
        // The radius is the larger of half the width and half the height. A 200x100 view gives
        // 100. The centre is in the view's own coordinates, as the reveal
        // reads it.
        val centerY = getViewHeight(mTargetView) * 0.5f
        val centerX = getViewWidth(mTargetView) * 0.5f
        val circularReveal = ViewAnimationUtils.createCircularReveal(
            mTargetView,
            centerX.toInt(),
            centerY.toInt(),
            centerX.coerceAtLeast(centerY),
            0f
        )
        // Fast-out-linear-in speeds up toward the end, so the reveal finishes abruptly.
        circularReveal.interpolator = FastOutLinearInInterpolator()
        circularReveal.duration = 500
        circularReveal.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            // Animator also calls onAnimationEnd after a cancel, so a cancelled reveal still runs
            // onEnd.
            override fun onAnimationEnd(animator: Animator) {
                onEnd?.invoke()
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        // Circular reveals need the view attached to a window when started.
        circularReveal.start()
    }

    //展开
    fun spread(mTargetView: View, onEnd: (() -> Unit)? = null) {
        val centerY = getViewHeight(mTargetView) * 0.5f
        val centerX = getViewWidth(mTargetView) * 0.5f
        // Same centre and radius as close, with the radii reversed: from 0 up to the larger
        // half-side.
        val circularReveal = ViewAnimationUtils.createCircularReveal(
            mTargetView,
            centerX.toInt(),
            centerY.toInt(),
            0f,
            centerX.coerceAtLeast(centerY)
        )
        circularReveal.interpolator = FastOutLinearInInterpolator()
        circularReveal.duration = 500
        circularReveal.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                onEnd?.invoke()
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        // The callback fires through the same listener pattern as in close.
        circularReveal.start()
    }


}
