// Stand-in for XPopup's BottomPopupView (not served by any registry): a popup at the bottom of
// the window that slides up, and down again when dismissed.
package com.oblarix.sdk.library.xpopup.core

import android.content.Context
import android.view.Gravity
import android.view.View

abstract class BottomPopupView(context: Context) : BasePopupView(context) {

    override fun contentGravity(): Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

    override fun animateIn(content: View) {
        content.translationY = resources.displayMetrics.heightPixels.toFloat()
        content.post {
            content.translationY = content.height.toFloat()
            content.animate().translationY(0f).setDuration(ANIM_MS).start()
        }
    }

    override fun animateOut(content: View, end: Runnable) {
        content.animate().translationY(content.height.toFloat()).setDuration(ANIM_MS).withEndAction(end).start()
    }
}
