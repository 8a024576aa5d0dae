/*
 * Defines what each sub page supplies to the frame fragment: an id for config matching, a tab
 * title and icon, and a root view. The root view is hidden while the page reports itself opened.
 */
package com.oblarix.sdk.gift_in.sub_page

import android.view.View

interface PresentPackSubPageIdeal {

    fun isPageOpened(): Boolean = false

    fun animateDuration(): Long = 500L

    fun pageId():Int
    fun title(): Int
    fun icon(): Int
    
    fun onPageSupportVisible() {}
    
    fun onPageSupportInvisible() {}
    
    fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onRootView().alpha = if (mOpenedStatus) 0f else 1f
    }
    
    fun onRootView(): View

}
