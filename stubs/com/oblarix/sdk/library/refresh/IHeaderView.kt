// Stand-in for TwinklingRefreshLayout's IHeaderView (not served by any registry): the view shown
// above the content while it is pulled down and refreshing.
package com.oblarix.sdk.library.refresh

import android.view.View

interface IHeaderView {
    fun getView(): View

    fun onPullingDown(fraction: Float, maxHeadHeight: Float, headHeight: Float)

    fun onPullReleasing(fraction: Float, maxHeadHeight: Float, headHeight: Float)

    fun startAnim(maxHeadHeight: Float, headHeight: Float)

    fun onFinish()

    fun reset()
}
