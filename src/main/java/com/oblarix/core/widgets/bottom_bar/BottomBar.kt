/*
 * Lays out tabs in a horizontal row with equal weights and tracks one selected position. addItem
 * binds each tab's click to the index it had when it was added. A tab is marked selected if that
 * index matches the current position, so the first tab added starts out selected. setCurrentItem
 * updates the tabs' selected state first and then reports to the listener.
 */
package com.oblarix.core.widgets.bottom_bar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A row of BottomBarTabs of equal width; tapping a tab selects it and tells the listener.
 */
class BottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, prePosition: Int)
        fun onTabUnselected(position: Int)
        fun onTabReselected(position: Int)
    }

    private val mTabs = mutableListOf<BottomBarTab>()
    private var mListener: OnTabSelectedListener? = null
    private var mCurrentPosition = 0

    init {
        orientation = HORIZONTAL
    }

    fun addItem(tab: BottomBarTab): BottomBar {
        val position = mTabs.size
        tab.setOnClickListener { setCurrentItem(position) }
        mTabs.add(tab)
        addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        if (position == mCurrentPosition) tab.isSelected = true
        return this
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener?) {
        mListener = listener
    }

    fun setCurrentItem(position: Int) {
        // Out-of-range positions are ignored, including every position while the bar has no tabs.
        if (position !in mTabs.indices) return
        val pre = mCurrentPosition
        if (position == pre) {
            // Tapping the current tab only reports a reselection, and no tab state changes.
            mListener?.onTabReselected(position)
            return
        }
        mCurrentPosition = position
        mTabs.getOrNull(pre)?.isSelected = false
        mTabs[position].isSelected = true
        // The new tab is reported before the old one. Going from 0 to 2 calls onTabSelected(2, 0)
        // and then onTabUnselected(0).
        mListener?.onTabSelected(position, pre)
        mListener?.onTabUnselected(pre)
    }

    fun getCurrentItemPosition(): Int = mCurrentPosition
}
