/*
 * Serves as the pull-up loading footer for the refresh library through IBottomView, returning
 * itself as the view to show. Only startAnim does any work, starting the frame animation of the
 * inflated image; the pulling, releasing, finish and reset callbacks are left empty.
 */
package com.oblarix.sdk.gift_in.sub_page.charge.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.oblarix.sdk.R
import com.oblarix.sdk.library.refresh.IBottomView

class SevenPlayLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle), IBottomView {
    private val loadingView: ImageView

    init {
        // Inflation must come first so that iv_loading exists when it is looked up.
        inflate(context, R.layout.tingle_july_refresh_loading_view, this)
        loadingView = findViewById(R.id.iv_loading)
    }

    override fun getView(): View {
        return this
    }

    override fun onPullingUp(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {

    }

    override fun startAnim(maxBottomHeight: Float, bottomHeight: Float) {
        (loadingView.drawable as? AnimationDrawable)?.start()
    }

    override fun onPullReleasing(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {

    }

    override fun onFinish() {

    }

    override fun reset() {

    }
}
