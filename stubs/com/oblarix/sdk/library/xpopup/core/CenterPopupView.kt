// Stand-in for XPopup's CenterPopupView (not served by any registry): a popup in the middle of
// the window that scales and fades in.
package com.oblarix.sdk.library.xpopup.core

import android.content.Context
import android.view.Gravity
import android.view.View

abstract class CenterPopupView(context: Context) : BasePopupView(context) {

    override fun getMaxWidth(): Int {
        val set = super.getMaxWidth()
        return if (set > 0) set else (resources.displayMetrics.widthPixels * 0.85f).toInt()
    }

    override fun contentGravity(): Int = Gravity.CENTER

    override fun animateIn(content: View) {
        content.scaleX = 0.85f
        content.scaleY = 0.85f
        content.animate().scaleX(1f).scaleY(1f).setDuration(ANIM_MS).start()
    }

    override fun animateOut(content: View, end: Runnable) {
        content.animate().scaleX(0.85f).scaleY(0.85f).setDuration(ANIM_MS).withEndAction(end).start()
    }
}
