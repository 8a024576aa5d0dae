/*
 * Hosts the gift bag sub pages in a ViewPager2 with a bottom tab bar. The page set depends on
 * login state, and its order and visibility come from the configurator's button config. The
 * starting page is the one whose pageId() equals mPageIndex. Tabs and pager stay in sync in both
 * directions: onTabSelected moves the pager and changeCallback moves the tab. Each side checks the
 * current position first, so neither bounces the other.
 */
package com.oblarix.sdk.gift_in.sub_page

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2
import com.oblarix.core.TinBaseFragment
import com.oblarix.core.widgets.bottom_bar.BottomBar
import com.oblarix.core.widgets.bottom_bar.BottomBarTab
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.bag.PresentPackFragment
import com.oblarix.sdk.gift_in.sub_page.charge.StoreExChangeV2Fragment
import com.oblarix.sdk.gift_in.sub_page.profile.ProfileFragment
import com.oblarix.sdk.gift_in.sub_page.service.ServiceV2Fragment
import com.oblarix.sdk.tingle.Tingle

@SuppressLint("NonConstantResourceId")
class PresentPackFrameFragment : TinBaseFragment(), BottomBar.OnTabSelectedListener {

    companion object {
        fun newInstance(mPageIndex: Int): PresentPackFrameFragment {
            return PresentPackFrameFragment().also {
                it.arguments = Bundle().apply {
                    putInt("mPageIndex", mPageIndex)
                }
            }
        }
    }

    private var mBottomBar: BottomBar? = null
    private var mViewPager: ViewPager2? = null
    private val mFragments: MutableList<TinBaseFragment> = ArrayList()
    private var mAdapter: ViewPagerAdapter? = null
    private var mShowIndex: Int = 0
    private var mPageIndex = 1

    private fun pageLs(): List<TinBaseFragment> {
        return listOf(
            PresentPackFragment.newInstance(),
            ServiceV2Fragment.newInstance(),
            StoreExChangeV2Fragment.newInstance(),
            ProfileFragment.newInstance()
        )
    }
    
    private fun touristPageLs(): List<TinBaseFragment> {
        return listOf(
            ServiceV2Fragment.newInstance(),
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_gift_bag_v2_frame_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logged-out users always get page index 2, whatever argument was passed.
        mPageIndex = arguments?.getInt("mPageIndex", 1) ?: 1
        // 游客模式只显示客服
        if (Tingle.userEvent().isLogOut) mPageIndex = 2
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the callback added in onInitView.
        mViewPager?.unregisterOnPageChangeCallback(changeCallback)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mBottomBar = view.findViewById(R.id.mBottomBar)
        mViewPager = view.findViewById(R.id.mViewPager)
        mAdapter = ViewPagerAdapter(this).also {
            mViewPager?.adapter = it
        }
        mViewPager?.setPageTransformer(ViewPagerTransformer(_mActivity))
        mViewPager?.registerOnPageChangeCallback(changeCallback)
        val mPageLs = if (Tingle.userEvent().isLogOut) touristPageLs()
        else pageLs()
        // The tab bar is hidden when logged out.
        mBottomBar?.isVisible = !Tingle.userEvent().isLogOut
        // 按按钮配置的顺序筛选要显示的页面
        Tingle.getConfigurator().gameBackground?.getButtonConfigLs()?.forEach { mButtonConfig ->
            mPageLs.forEach {
                // Every page in the lists must implement PresentPackSubPageIdeal, or this cast
                // throws.
                if ((it as PresentPackSubPageIdeal).pageId() == mButtonConfig.id) {
                    if (!mButtonConfig.isOnHide()) {
                        mFragments.add(it)
                    }
                }
            }
        }
        val mUnReadStatusWrapper = Tingle.getConfigurator().gameReadSatu
        val mUnReadStatusLs = mUnReadStatusWrapper?.toMap() ?: emptyMap<String, String>()
        // If no page id equals mPageIndex, mShowIndex stays 0. For example, with page ids 1, 3, 2
        // and mPageIndex 2, mShowIndex becomes 2.
        var mIndex = this.mShowIndex
        mFragments.forEach { it ->
            if (mPageIndex == (it as PresentPackSubPageIdeal).pageId()) {
                this.mShowIndex = mIndex
            }
            mIndex++
            _mActivity?.let { mContext ->
                mBottomBar?.addItem(
                    BottomBarTab(mContext)
                        .setIconRes(it.icon())
                        .setTitleRes(it.title())
                        .setUnreadCountVisible((mUnReadStatusLs[it.pageId().toString()] ?: "0") != "0")
                )
            }
        }
        mAdapter?.addAll(mFragments)
        // The first page is shown at once: a smooth scroll before the pager's first layout stops
        // on a page between.
        mViewPager?.setCurrentItem(this.mShowIndex, false)
        mBottomBar?.setOnTabSelectedListener(this)
        // If this reaches onTabSelected, the pager is already at mShowIndex, so the check there
        // leaves it alone.
        mBottomBar?.setCurrentItem(this.mShowIndex)
    }
    
    override fun onTabReselected(position: Int) {}

    override fun onTabSelected(position: Int, prePosition: Int) {
        // The guard skips a redundant scroll when the pager already shows this page, for example
        // after changeCallback has moved the tab.
        if ((mViewPager?.currentItem ?: -1) != position) {
            mViewPager?.setCurrentItem(position, true)
        }
    }

    override fun onTabUnselected(position: Int) {}
    private val changeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // The tab is moved only if it differs, so a tab tap that scrolled the pager is not fed
            // back to the bar.
            if ((mBottomBar?.getCurrentItemPosition() ?: -1) != position) {
                mBottomBar?.setCurrentItem(position)
            }
        }
    }
}
