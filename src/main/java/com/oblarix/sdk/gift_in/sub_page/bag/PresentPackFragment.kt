/*
 * Shows the gift-package list page: onNetRequest posts to /package, hands the returned packages to
 * the list base class through loadListData, and then requests /packageGameBanner to fill the
 * banner header. The header is built in addHeaderAndFooterInList and kept in mHeader, and banner
 * results are applied to it through safe calls. Tapping an item's get button opens a
 * PresentPackPop popup for that package id. Tapping a banner opens its URL in an external app or
 * in WebViewActivity, depending on the banner type. Visibility callbacks are forwarded to
 * PresentPackSubPageIdeal, and isViewOpened holds the last value given to onPageOpenedStatus.
 */
package com.oblarix.sdk.gift_in.sub_page.bag

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.oblarix.core.SimpleListTinFragment
import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.core.utils.GameConfigBean
import com.oblarix.core.utils.ToastView
import com.oblarix.core.utils.goneAlphaAnimation
import com.oblarix.core.utils.visibleAlphaAnimation
import com.oblarix.core.widgets.loading_layout.LoadingLayout
import com.oblarix.sdk.R
import com.oblarix.sdk.browse.WebViewActivity
import com.oblarix.sdk.dangle.KXF
import com.oblarix.sdk.gift_in.sub_page.PresentPackSubPageIdeal
import com.oblarix.sdk.gift_in.sub_page.bag.bean.PresentPackBannerBean
import com.oblarix.sdk.gift_in.sub_page.bag.bean.PresentPackBannerBeanLs
import com.oblarix.sdk.gift_in.sub_page.bag.bean.PresentPackEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.oblarix.sdk.library.xpopup.XPopup
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.AnalyticsEventUtil

/**
 * One object renders the list rows, answers the sub-page contract and handles the get-button
 * clicks.
 */
class PresentPackFragment :
    SimpleListTinFragment<PresentPackEntity.GiftBagPackage>(),
    PresentPackSubPageIdeal,
    OnItemChildClickListener {

    companion object {

        private const val TAG = "PresentPackFragment"

        /**
         * The fragment is created with an empty argument Bundle, and nothing is put into it.
         */
        fun newInstance(): PresentPackFragment =
                PresentPackFragment().apply { arguments = Bundle() }

    }

    /**
     * Banner header created in addHeaderAndFooterInList; it is null before that call, so banner
     * updates made earlier are dropped by the safe calls.
     */
    private var mHeader: PresentPackFragmentHeader? = null

    /**
     * Starts as true and is replaced by onPageOpenedStatus; isPageOpened reports it back to the
     * sub-page contract.
     */
    private var isViewOpened: Boolean = true

    private fun getGift(
            mId: String?
    ) {
        // A null id is passed on as an empty string, so the popup is still shown; the status and
        // navigation bars are turned off for it.
        XPopup.Builder(_mActivity)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .asCustom(
                        PresentPackPop(_mActivity)
                                .setGiftId(mId ?: "")
                )
                .show()
    }

    /**
     * Only called after the package request succeeds or is cancelled, so the banner request always
     * runs after the list request rather than alongside it.
     */
    private fun getGiftBanner() {
        Log.d("getGiftBanner", "onSuccess")
        HttpHelper.newInstance()
                .url("/packageGameBanner")
                .post(mClazz = ClazzParse(PresentPackBannerBeanLs::class.java)) { call ->
            call.success {
                // An empty banner list hides the header frame and banner. A non-empty list shows
                // them and replaces the adapter's data, so three beans give a three-page banner.
                if (it.list.isEmpty()) {
                    mHeader?.setBannerVisibility(View.GONE)
                } else {
                    mHeader?.setBannerVisibility(View.VISIBLE)
                    mHeader?.getAdapter()?.addAll(it.list)
                }
            }
            // Failure and cancel both hide the banner, leaving only the package list visible.
            call.failure {
                mHeader?.setBannerVisibility(View.GONE)
            }
            call.cancel {
                mHeader?.setBannerVisibility(View.GONE)
            }
        }
    }

    /**
     * Routes a banner tap by its type. Both "web" and "webview" build a URL from the bean's url
     * with the bean's fields added as parameters. "web" opens it through ACTION_VIEW and "webview"
     * opens it in WebViewActivity. Any other type, or a null bean, does nothing.
     */
    private fun onHandlerItemClick(
            data: PresentPackBannerBean?
    ) {
        val mType = data?.type
        if (mType == "web") {
            val mUrl = HttpHelper.newInstance()
                    .url(data!!.url)
                    .addParam(data.toMap())
                    .webUrl()
            LogUtils.dTag(TAG, mUrl)
            val webPage = Uri.parse(mUrl)
            val webIntent = Intent(Intent.ACTION_VIEW, webPage)
            // resolveActivity returns null when no installed app can handle the URI; a toast
            // asking the user to retry is then shown instead of calling startActivity, which would
            // throw ActivityNotFoundException.
            if (webIntent.resolveActivity(requireContext().packageManager) != null) {
                requireContext().startActivity(webIntent)
            } else {
                ToastView.toastInfo(
                        Tingle.getContext(),
                        Tingle.getContext().getString(R.string.tingle_str_url_error_and_retry_hint)
                )
            }
        } else if (mType == "webview") {
            val mUrl = HttpHelper.newInstance()
                    .url(data!!.url)
                    .addParam(data.toMap())
                    .webUrl()
            LogUtils.dTag(TAG, mUrl)
            WebViewActivity.entry(requireContext(), AppUtils.getAppName(), url = mUrl)
        }
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // The header is added to the adapter and hidden straight away, so the page shows no blank
        // banner until getGiftBanner decides its visibility.
        val mTarget = PresentPackFragmentHeader(_mActivity)
        mAdapter?.addHeaderView(mTarget)
        mTarget.setBannerVisibility(View.GONE)
        mHeader = mTarget
        mTarget.getAdapter()?.apply {
            // Banner taps from the header adapter are routed back into onHandlerItemClick.
            this.setItemClick(object : PresentPackHeaderAdapter.ItemClick {
                override fun onItemClick(
                        data: PresentPackBannerBean?
                ) {
                    onHandlerItemClick(data)
                }
            })
        }
    }

    /**
     * Takes the duration explicitly from PresentPackSubPageIdeal's implementation.
     */
    override fun animateDuration(): Long {
        return super<PresentPackSubPageIdeal>.animateDuration()
    }

    override fun convertItem(
            holder: TinsBaseViewHolder,
            item: PresentPackEntity.GiftBagPackage
    ) {
        // Fills a row with the package name and info; every row gets the same fixed icon, whatever
        // the item.
        holder?.let {
            val mIcon: Int = R.mipmap.tingle_july_gift_icon
            it.setText(
                    R.id.cs_gb_item_title,
                    item.name
            )?.setText(
                    R.id.cs_gb_item_info,
                    item.info
            )?.setImageResource(
                    R.id.cs_gb_item_icon,
                    mIcon
            )
        }
    }

    override fun getItemLayout(): Int = R.layout.tingle_gift_bag_fragment_list_item

    override fun getListEmptyView(): Int = R.layout.tingle_gift_bag_v2_july_list_empty_view

    @DrawableRes
    override fun icon(): Int = R.drawable.tingle_gift_floating_gift_bag

    override fun isPageOpened(): Boolean {
        return isViewOpened
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These base-class flags are cleared right after super.onCreate, before the view exists,
        // so they are already set when onInitView builds the list.
        this.mSuperBackPressedSupport = false
        this.isAlwaysRefresh = false
        this.isEnableLoadMore = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the base class's view-initialised and loaded flags when the fragment is
        // destroyed.
        isInitView = false
        isLoaded = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        addFixedHeader(R.layout.tingle_gift_bag_v2_fragment_fixed_header)

        view.findViewById<TextView>(R.id.mTitle)?.setText(title())
        // Change animations are turned off on the list's DefaultItemAnimator, so a rebound row is
        // redrawn in place without a cross-fade.
        val mItemAnimator: RecyclerView.ItemAnimator? = mRecyclerView?.itemAnimator
        (mItemAnimator as DefaultItemAnimator).supportsChangeAnimations = false

        val mConfig: GameConfigBean? = Tingle.getConfigurator().gameBackground
        val mBroadHorn = view.findViewById<TextView?>(R.id.mGiftBagBroadHorn)
        val packageDesc = mConfig?.gamePackageDes
        // The broadcast text is shown only when the game config exists and gamePackageDes is
        // non-empty; a null config, null text or empty text fades the view out.
        if (mConfig == null
                || packageDesc == null
                || packageDesc.isEmpty()
        ) {
            mBroadHorn.goneAlphaAnimation()
        } else {
            mBroadHorn?.text = mConfig.gamePackageDes
            mBroadHorn.visibleAlphaAnimation()
        }
        // Registering the get button as a child click view is what routes its taps to
        // onItemChildClick. headerWithEmptyEnable keeps the banner header shown when the package
        // list is empty.
        mAdapter?.addChildClickViewIds(R.id.cs_gb_item_get)
        mAdapter?.setOnItemChildClickListener(this)
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.animationEnable = false

    }

    override fun onItemChildClick(
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
    ) {
        if (view.id == R.id.cs_gb_item_get) {
            // DebouncingUtils.isValid rejects repeated taps on the same view within its debounce
            // window, so a quick double tap opens one popup and sends one analytics event.
            if (DebouncingUtils.isValid(view)) {
                LogUtils.d("position $position", TAG)
                val mBag = mData[position]
                val mId = mBag.id
                getGift(mId)
                AnalyticsEventUtil.getInstance().platformPackageEvent(mId)
            }
        }
    }

    /**
     * On success, a null gift list becomes an empty list before loading. The banner is then
     * requested, and the user's yz and vip values are passed to KXF, each defaulting to 0.
     */
    override fun onNetRequest() {
        HttpHelper.newInstance()
                .url("/package")
                .post(mClazz = ClazzParse(PresentPackEntity::class.java)) { call ->
            call.success {
                this@PresentPackFragment.loadListData(it.gift ?: listOf())
                getGiftBanner()
                KXF.getInstance().setFloat(it.user?.yz ?: 0, it.user?.vip ?: 0)
            }
            // A failure shows the server message and does not request banners; a cancel still
            // requests banners but shows the no-network message.
            call.failure {
                mLoading?.setErrorText(it.msg)
                mLoading?.showError()
            }
            call.cancel {
                getGiftBanner()
                mLoading?.setErrorText(Tingle.getContext().getString(R.string.tingle_str_not_network))
                mLoading?.showError()
            }
        }
    }

    override fun onPageOpenedStatus(open: Boolean) {
        this@PresentPackFragment.isViewOpened = open
    }

    override fun onPageSupportInvisible() {
        super<PresentPackSubPageIdeal>.onPageSupportInvisible()
    }

    override fun onPageSupportVisible() {
        super<PresentPackSubPageIdeal>.onPageSupportVisible()
    }

    override fun onRootView(): View = requireView()

    /**
     * Both visibility overrides call the base class first and then forward to the sub-page
     * contract's page callback.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }

    override fun pageId(): Int {
        return 1
    }

    override fun preEmptyView() {
        // Sets the no-gift-bag message on the empty view's state layout and switches it to the
        // empty state; nothing happens if the empty view or its mStateLayout is absent.
        listEmptyView?.let {
            val stateLayout =
                    it.findViewById<LoadingLayout?>(R.id.mStateLayout)
            stateLayout?.setMEmptyText(Tingle.getContext().getString(R.string.tingle_str_not_gift_bag))
            stateLayout?.showEmpty()
        }
    }

    @StringRes
    override fun title(): Int = R.string.tingle_gift_floating_gift_bag

}
