/*
 * Inflates a tab with an icon, a title and an unread marker, and starts it in the normal colour.
 * setSelected re-tints the icon and title on every call. The icon animation plays only when the
 * tab goes from unselected to selected. Each setter returns the tab, so calls can be chained after
 * construction.
 */
package com.oblarix.core.widgets.bottom_bar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.oblarix.sdk.R

/**
 * One tab of a BottomBar: icon, title and an unread dot. The selected tab is tinted and its icon
 * pops in.
 */
class BottomBarTab @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val mIcon: ImageView
    private val mTitle: TextView
    private val mUnread: View

    init {
        inflate(context, R.layout.tins_core_tins_bottom_bar_tab, this)
        mIcon = findViewById(R.id.iv_tab_icon)
        mTitle = findViewById(R.id.tv_tab_title)
        mUnread = findViewById(R.id.unReading)
        // The tab starts unselected, and setSelected is not called for that state, so the normal
        // colour is applied here.
        updateColor(false)
    }

    fun setIconRes(resId: Int): BottomBarTab {
        mIcon.setImageResource(resId)
        return this
    }

    fun setTitleRes(resId: Int): BottomBarTab {
        mTitle.setText(resId)
        return this
    }

    fun setUnreadCountVisible(visible: Boolean): BottomBarTab {
        // GONE removes the marker from the layout instead of leaving an empty space.
        mUnread.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    override fun setSelected(selected: Boolean) {
        // This must be read before super.setSelected, which updates isSelected. Otherwise the
        // change would never be seen and the animation would never play.
        val changed = selected != isSelected
        super.setSelected(selected)
        updateColor(selected)
        if (changed && selected) {
            mIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.tins_core_tins_bottom_bar_tab_icon))
        }
    }

    private fun updateColor(selected: Boolean) {
        val color = ContextCompat.getColor(
            context,
            if (selected) R.color.tins_core_tins_bottom_bar_selected else R.color.tins_core_tins_bottom_bar_normal
        )
        // The colour filter tints the icon image itself, so one icon resource serves both states.
        mIcon.setColorFilter(color)
        mTitle.setTextColor(color)
    }
}
