package com.oblarix.sdk.gift_in.sub_page

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.oblarix.core.TinBaseFragment

/**
 * Pages of the user-centre frame, in the order the button config gives them.
 */
class ViewPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    private val mFragments: MutableList<TinBaseFragment> = ArrayList()

    /**
     * Appends the pages after those already held.
     */
    fun addAll(fragments: List<TinBaseFragment>) {
        val start = mFragments.size
        mFragments.addAll(fragments)
        notifyItemRangeInserted(start, fragments.size)
    }

    override fun getItemCount(): Int = mFragments.size

    override fun createFragment(position: Int): Fragment = mFragments[position]
}
