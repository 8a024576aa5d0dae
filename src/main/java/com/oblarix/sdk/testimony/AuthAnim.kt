/*
 * Animates switching between a previous panel and the panel shown over it, using a ripple when
 * both exist and plain alpha fades otherwise.
 */
package com.oblarix.sdk.testimony

import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.oblarix.core.utils.goneAlphaAnimation
import com.oblarix.core.utils.visibleAlphaAnimation
import com.oblarix.core.widgets.RippleAnimation
import com.oblarix.core.widgets.abs_view_panel.ViewPanelView
import com.oblarix.sdk.R
import com.oblarix.sdk.tingle.Tingle

object AuthAnim {
    // X position of the view summed over all of its parent views
    private fun getAbsoluteX(view: View): Float {
        var offset = view.x
        val parent = view.parent
        if (parent is View)
            offset += getAbsoluteX(parent)
        return offset
    }
    // Y position of the view summed over all of its parent views
    private fun getAbsoluteY(view: View): Float {
        var offset = view.y
        val parent = view.parent
        if (parent is View)
            offset += getAbsoluteY(parent)
        return offset
    }


    fun enterInAnim(mPreView: ViewPanelView?, mContentView: ViewPanelView?) {
        if (mPreView != null && mContentView != null) {
            // The new panel is made visible before the ripple spreads over it.
            mContentView.setVisibility(View.VISIBLE)

            // A translucent white overlay covers the previous panel while the ripple spreads; when
            // the ripple ends, the overlay is cleared and the panel fades out.
            mPreView.setForeground(ColorDrawable(ContextCompat.getColor(Tingle.context, R.color.tingle_white_1a)))

            RippleAnimation().spread(mContentView) {
                mPreView.setForeground(ColorDrawable(0))
                mPreView.goneAlphaAnimation()
            }

        } else {
            mPreView?.goneAlphaAnimation()
            mContentView?.visibleAlphaAnimation()
        }
    }

    fun exitAnim(mContentView: ViewPanelView?, onEnd: (() -> Unit)? = null) {
        // On the ripple close path, onEnd runs only after the animation finishes.
        if (mContentView?.mPreView != null) {
            mContentView.mPreView?.visibleAlphaAnimation()

            mContentView.foreground = ColorDrawable(ContextCompat.getColor(Tingle.context, R.color.tingle_white_1a))

            RippleAnimation().close(mContentView) {
                onEnd?.invoke()
            }
        } else {
            mContentView?.mPreView?.visibleAlphaAnimation()
            mContentView?.goneAlphaAnimation()

            // Here onEnd runs right away, without waiting for the fade, and even when mContentView
            // is null.
            onEnd?.invoke()
        }
    }
}
