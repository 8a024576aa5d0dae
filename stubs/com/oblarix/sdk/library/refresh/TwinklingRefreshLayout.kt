// Stand-in for TwinklingRefreshLayout (not served by any registry): wraps one scrolling child;
// pulling it down past the header's height calls onRefresh, pulling it up past the bottom view's
// height calls onLoadMore, and finishRefreshing/finishLoadmore slide it back.
package com.oblarix.sdk.library.refresh

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * The drag is claimed only while idle, once the finger passes the touch slop: downward if refresh
 * is enabled and the content cannot scroll further up, upward if load more is enabled and it
 * cannot scroll further down. The offset stays within 0..120dp going down or -100dp..0 going up.
 * On release, reaching 60dp starts refreshing and reaching 50dp upward starts loading; either
 * holds there until finishRefreshing or finishLoadmore animates back to 0 over 200 ms, and a
 * shorter pull springs straight back. The header and bottom frames are added after the first child
 * in onFinishInflate.
 */
class TwinklingRefreshLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val density = resources.displayMetrics.density
    private val headHeight = 60 * density
    private val maxHeadHeight = 120 * density
    private val bottomHeight = 50 * density
    private val maxBottomHeight = 100 * density
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private val headerFrame = FrameLayout(context)
    private val bottomFrame = FrameLayout(context)
    private var content: View? = null
    private var headerView: IHeaderView? = null
    private var bottomView: IBottomView? = null
    private var listener: RefreshListenerAdapter? = null

    private var enableRefresh = true
    private var enableLoadmore = true
    private var state = IDLE
    private var offset = 0f
    private var downY = 0f
    private var lastY = 0f
    private var dragging = false
    private var pullDown = false
    private var animator: ValueAnimator? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        content = getChildAt(0)
        addView(headerFrame, LayoutParams(LayoutParams.MATCH_PARENT, maxHeadHeight.toInt(), Gravity.TOP))
        addView(bottomFrame, LayoutParams(LayoutParams.MATCH_PARENT, maxBottomHeight.toInt(), Gravity.BOTTOM))
        applyOffset(0f)
    }

    fun setHeaderView(header: IHeaderView) {
        headerView = header
        headerFrame.removeAllViews()
        headerFrame.addView(header.getView(), LayoutParams(LayoutParams.MATCH_PARENT, headHeight.toInt(), Gravity.BOTTOM))
    }

    fun setBottomView(bottom: IBottomView) {
        bottomView = bottom
        bottomFrame.removeAllViews()
        bottomFrame.addView(bottom.getView(), LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight.toInt(), Gravity.TOP))
    }

    fun setOnRefreshListener(listener: RefreshListenerAdapter?) {
        this.listener = listener
    }

    fun setEnableRefresh(enable: Boolean) {
        enableRefresh = enable
    }

    fun setEnableLoadmore(enable: Boolean) {
        enableLoadmore = enable
    }

    fun finishRefreshing() {
        if (state != REFRESHING) return
        headerView?.onFinish()
        animateTo(0f) {
            headerView?.reset()
            state = IDLE
        }
    }

    fun finishLoadmore() {
        if (state != LOADING) return
        bottomView?.onFinish()
        animateTo(0f) {
            bottomView?.reset()
            state = IDLE
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                lastY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (state == IDLE && !dragging) {
                val dy = ev.y - downY
                val c = content
                if (c != null && abs(dy) > touchSlop) {
                    pullDown = dy > 0
                    dragging = (dy > 0 && enableRefresh && !c.canScrollVertically(-1)) ||
                        (dy < 0 && enableLoadmore && !c.canScrollVertically(1))
                    lastY = ev.y
                }
            }
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!dragging) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Half the finger's travel, so the pull feels heavy.
                val next = offset + (ev.y - lastY) / 2
                lastY = ev.y
                applyOffset(if (pullDown) next.coerceIn(0f, maxHeadHeight) else next.coerceIn(-maxBottomHeight, 0f))
                if (offset > 0) headerView?.onPullingDown(offset / headHeight, maxHeadHeight, headHeight)
                if (offset < 0) bottomView?.onPullingUp(-offset / bottomHeight, maxBottomHeight, bottomHeight)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                release()
            }
        }
        return true
    }

    private fun release() {
        when {
            offset >= headHeight -> {
                state = REFRESHING
                animateTo(headHeight) {}
                headerView?.startAnim(maxHeadHeight, headHeight)
                listener?.onRefresh(this)
            }
            -offset >= bottomHeight -> {
                state = LOADING
                animateTo(-bottomHeight) {}
                bottomView?.startAnim(maxBottomHeight, bottomHeight)
                listener?.onLoadMore(this)
            }
            else -> {
                if (offset > 0) headerView?.onPullReleasing(offset / headHeight, maxHeadHeight, headHeight)
                if (offset < 0) bottomView?.onPullReleasing(-offset / bottomHeight, maxBottomHeight, bottomHeight)
                animateTo(0f) {}
            }
        }
    }

    private fun animateTo(target: Float, end: () -> Unit) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(offset, target).apply {
            duration = 200
            addUpdateListener { applyOffset(it.animatedValue as Float) }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    applyOffset(target)
                    end()
                }
            })
            start()
        }
    }

    /**
     * The content moves by the offset; the header follows its top edge, the bottom view its
     * bottom edge.
     */
    private fun applyOffset(value: Float) {
        offset = value
        content?.translationY = value
        headerFrame.translationY = value - maxHeadHeight
        bottomFrame.translationY = maxBottomHeight + value
    }

    private companion object {
        const val IDLE = 0
        const val REFRESHING = 1
        const val LOADING = 2
    }
}
