package com.oblarix.sdk.gift_in.sub_page

import android.content.Context
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * Fades a page out as it leaves the centre and lets it slide in from a short distance, so a tab
 * change reads as a cross-fade rather than a full swipe.
 */
class ViewPagerTransformer(context: Context) : ViewPager2.PageTransformer {

    /**
     * How far, in px, a page moves on its own while fading (24dp).
     */
    private val mOffset: Float = context.resources.displayMetrics.density * 24

    override fun transformPage(page: View, position: Float) {
        if (position <= -1f || position >= 1f) {
            page.alpha = 0f
            page.translationX = 0f
        } else {
            page.alpha = 1f - abs(position)
            // Cancels the pager's own shift but for mOffset, so the page stays nearly in place.
            page.translationX = -position * page.width + position * mOffset
        }
    }
}
