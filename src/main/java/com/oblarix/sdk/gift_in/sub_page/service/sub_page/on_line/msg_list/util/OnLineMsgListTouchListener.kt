package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.util

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.oblarix.sdk.library.panel.PanelSwitchHelper

/**
 * A touch on the message list closes the keyboard or the emoji panel; the touch itself goes on to
 * the list.
 */
class OnLineMsgListTouchListener(private val mHelper: PanelSwitchHelper?) : RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            mHelper?.hookSystemBackByPanelSwitcher()
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) = Unit

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) = Unit
}
