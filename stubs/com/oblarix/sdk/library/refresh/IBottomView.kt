// Stand-in for TwinklingRefreshLayout's IBottomView (not served by any registry): the view shown
// below the content while it is pulled up and loading more.
package com.oblarix.sdk.library.refresh

import android.view.View

interface IBottomView {
    fun getView(): View

    fun onPullingUp(fraction: Float, maxBottomHeight: Float, bottomHeight: Float)

    fun startAnim(maxBottomHeight: Float, bottomHeight: Float)

    fun onPullReleasing(fraction: Float, maxBottomHeight: Float, bottomHeight: Float)

    fun onFinish()

    fun reset()
}
