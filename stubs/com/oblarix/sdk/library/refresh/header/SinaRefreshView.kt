// Stand-in for TwinklingRefreshLayout's SinaRefreshView header (not served by any registry): an
// arrow that turns over once the pull is far enough, then a spinning loader, with a status text
// (ids iv_arrow, iv_loading, tv in getLayout()).
package com.oblarix.sdk.library.refresh.header

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.oblarix.sdk.R
import com.oblarix.sdk.library.refresh.IHeaderView

/**
 * Flips the arrow to 180 degrees and shows the release text once the pull fraction reaches 1;
 * startAnim swaps the arrow for the loader, turning once per 800 ms, and reset restores both.
 * Views missing from getLayout() are skipped.
 */
open class SinaRefreshView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), IHeaderView {

    var pullDownStr = "Pull down to refresh"
    var releaseRefreshStr = "Release to refresh"
    var refreshingStr = "Refreshing"

    private val arrow: ImageView?
    private val loading: ImageView?
    private val text: TextView?

    init {
        inflate(context, getLayout(), this)
        arrow = findViewById(R.id.iv_arrow)
        loading = findViewById(R.id.iv_loading)
        text = findViewById(R.id.tv)
    }

    open fun getLayout(): Int = R.layout.tingle_july_sina_refresh_view

    override fun getView(): View = this

    override fun onPullingDown(fraction: Float, maxHeadHeight: Float, headHeight: Float) {
        arrow?.visibility = View.VISIBLE
        loading?.visibility = View.GONE
        arrow?.rotation = if (fraction >= 1f) 180f else 0f
        text?.text = if (fraction >= 1f) releaseRefreshStr else pullDownStr
    }

    override fun onPullReleasing(fraction: Float, maxHeadHeight: Float, headHeight: Float) {
        text?.text = pullDownStr
    }

    override fun startAnim(maxHeadHeight: Float, headHeight: Float) {
        text?.text = refreshingStr
        arrow?.visibility = View.GONE
        loading?.visibility = View.VISIBLE
        loading?.startAnimation(RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f).apply {
            duration = 800
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        })
    }

    override fun onFinish() {
        loading?.clearAnimation()
    }

    override fun reset() {
        loading?.clearAnimation()
        loading?.visibility = View.GONE
        arrow?.visibility = View.VISIBLE
        arrow?.rotation = 0f
        text?.text = pullDownStr
    }
}
