/*
 * Shows a list of customer-service entries inside the gift panel and reacts to taps on them.
 * onNetRequest posts to an endpoint chosen by login state. Its result fills the list through
 * loadListData, and its banner goes to the header view that addHeaderAndFooterInList created and
 * kept in mHeader. convertItem binds each row and stores the row's layout position in the item, so
 * onItemClick can later refresh that row. onItemClick dispatches on the item id: it opens
 * sub-pages, copies contact text with an optional jump to another app, or opens or copies the
 * item's URL or description.
 */
package com.oblarix.sdk.gift_in.sub_page.service

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.oblarix.core.SimpleListTinFragment
import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.core.utils.ToastView
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.PresentPackSubPageIdeal
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.issue.IssueFragment
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.oblarix.sdk.library.xpopup.XPopup
import com.oblarix.sdk.library.xpopup.core.BasePopupView
import com.oblarix.sdk.library.xpopup.interfaces.SimpleCallback
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.JumpToThirdApp

class ServiceV2Fragment : SimpleListTinFragment<GiftFloatServiceItemList>(), PresentPackSubPageIdeal {
    /**
     * Calls the PresentPackSubPageIdeal implementation explicitly; onPageSupportVisible below does
     * the same.
     */
    override fun onPageSupportInvisible() {
        super<PresentPackSubPageIdeal>.onPageSupportInvisible()
    }

    override fun onPageSupportVisible() {
        super<PresentPackSubPageIdeal>.onPageSupportVisible()
    }

    /**
     * Starts as true, so isPageOpened reports the page as open until onPageOpenedStatus passes a
     * different state.
     */
    private var isViewOpened = true
    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        isViewOpened = mOpenedStatus
    }

    override fun pageId(): Int = 2

    override fun title(): Int = R.string.tingle_gift_floating_service

    override fun icon(): Int = R.drawable.tingle_gift_floating_service

    /**
     * Forwards the fragment-level visibility change to the page-level hook, so both run on every
     * change.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }

    override fun animateDuration(): Long {
        return super<PresentPackSubPageIdeal>.animateDuration()
    }


    override fun isPageOpened(): Boolean {
        return isViewOpened
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clears both base-class flags when the fragment is destroyed.
        isInitView = false
        isLoaded = false
    }

    override fun getItemLayout(): Int = R.layout.tingle_service_fragment_list_item

    override fun onRootView(): View = requireView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, so these flags are in place before onInitView builds the list.
        // Load-more is off, so one request fills the whole list.
        isEnableLoadMore = false
        isAlwaysRefresh = false
        mSuperBackPressedSupport = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // The fixed header holds mTitle. The lookup is null-safe, so a layout without that id
        // simply skips setting the title.
        addFixedHeader(R.layout.tingle_service_fragment_fixed_header)


        view.findViewById<TextView?>(R.id.mTitle)?.setText(title())
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // Kept in mHeader so onHeader can hand it the banner once the request returns. If mAdapter
        // is null, the header is created but never shown.
        val header = ServiceFragmentHeader(_mActivity)
        mHeader = header
        mAdapter?.addHeaderView(header)
    }

    private var mHeader: ServiceFragmentHeader? = null

    override fun convertItem(holder: TinsBaseViewHolder, item: GiftFloatServiceItemList) {
        // Uses the holder's layout position, which counts the header view, so it can go straight
        // to notifyItemChanged. The click position passed to onItemClick is the data index used by
        // getItem. -1 marks a row that has no holder.
        item.uiPos = holder?.layoutPosition ?: -1
        // mReadIcon is visible only while the item reports an unread message.
        holder?.setText(R.id.mTitle, item.name)
            ?.setText(R.id.mTitleEx, item.description)
            ?.setImageNetUrl(R.id.mLeftIcon, item.images)
            ?.setViewVisible(R.id.mReadIcon, item.isOnMessage())
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        Log.d(TAG, "onItemClick: position $position")
        val item = mAdapter?.getItem(position)
        Log.d(TAG, "onItemClick: uiPos ${item?.uiPos?.toString()}")
        when (item?.id) {
            GiftFloatServiceItemList.ON_LINE_ID -> {
                // The debounce key includes the item id, so only repeat taps on the same entry
                // within 2000 ms are dropped. For example, taps at 0 ms and 1500 ms open the page
                // once.
                if (DebouncingUtils.isValid("$TAG-${item.id}", 2000)) {
                    if (item.isOnMessage()) {
                        // The unread mark is cleared and the row redrawn only when a valid
                        // position was recorded. The history page opens either way.
                        if (item.uiPos >= 0) {
                            item.clearMsg()
                            mAdapter?.notifyItemChanged(item.uiPos)
                        }
                    }
                    start(MyHistoryFragment.newInstance(item.name))
                }
            }
            GiftFloatServiceItemList.ISSUE_ID -> {
                // A logged-out user's tap on this entry does nothing.
                if (Tingle.userEvent().isLogOut) return
                if (DebouncingUtils.isValid("$TAG-${item.id}", 2000)) {
                    start(IssueFragment.newInstance(item.name))
                }
            }
            GiftFloatServiceItemList.Line_ID -> {
                val pop = ServiceCopyPop(_mActivity)
                pop.mTitle = item.name
                // The text is copied before the popup appears, so it stays on the clipboard even
                // if the later jump fails.
                ClipboardUtils.copyText(item.description)
                XPopup.Builder(_mActivity).hasStatusBar(false).hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView?) {
                            super.onDismiss(popupView)
                            // The jump to the Line app runs only after the popup closes and only
                            // if the popup set onIntent. Exceptions are printed and then ignored.
                            if (pop.onIntent) {
                                try {
                                    JumpToThirdApp.onJumpToLineAdd(item.description)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                    .asCustom(pop).show()
            }
            GiftFloatServiceItemList.Email_ID -> {
                // The email entry only copies its description and confirms with a toast.
                ClipboardUtils.copyText(item.description)
                ToastView.toastInfo(
                    Tingle.getContext(),
                    Tingle.getContext().getString(R.string.tingle_july_copy)
                )
            }
            // Same flow as the Line entry, except that it jumps to WeChat with the description.
            GiftFloatServiceItemList.WE_CHAT_ID -> {
                val pop = ServiceCopyPop(_mActivity)
                pop.mTitle = item.name
                ClipboardUtils.copyText(item.description)
                XPopup.Builder(_mActivity).hasStatusBar(false).hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView?) {
                            super.onDismiss(popupView)
                            if (pop.onIntent) {
                                try {
                                    JumpToThirdApp.onJumpToWechatAdd(item.description)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                    .asCustom(pop).show()
            }
            else -> {
                // Any other entry opens its URL if it has one, otherwise it copies its
                // description. A null item also takes this path and copies an empty string.
                val url = item?.url ?: ""
                if (url.isNotEmpty()) {
                    // The item URL is passed through HttpHelper's webUrl before it is parsed into
                    // the view intent.
                    val webUrl = HttpHelper.newInstance().url(item?.url ?: "").webUrl()
                    LogUtils.dTag(TAG, webUrl)
                    val uri = Uri.parse(webUrl)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // resolveActivity returns null when no installed app can open the URI. The
                    // toast shown then replaces a startActivity call that would throw.
                    if (intent.resolveActivity(requireContext().packageManager) != null) {
                        requireContext().startActivity(intent)
                    } else {
                        ToastView.toastInfo(
                            Tingle.getContext(),
                            Tingle.getContext().getString(R.string.tingle_str_url_error_and_retry_hint)
                        )
                    }
                } else {
                    val text = item?.description ?: ""
                    ClipboardUtils.copyText(text)
                    ToastView.toastInfo(
                        Tingle.getContext(),
                        Tingle.getContext().getString(R.string.tingle_july_copy)
                    )
                }
            }
        }
    }

    override fun onNetRequest() {
        // Logged-out users are sent to a different list endpoint.
        val url = if (Tingle.userEvent().isLogOut) "/serviceMainListNew" else "/serviceMainList"
        HttpHelper.newInstance().url(url).post(
            null,
            ClazzParse<GiftFloatServiceList>(GiftFloatServiceList::class.java)
        ) { resultCall ->
            resultCall.success { response: GiftFloatServiceList ->
                loadListData(response.list)
                this@ServiceV2Fragment.onHeader(response)
            }
            resultCall.failure { mLoading?.setErrorText(it.msg);mLoading?.showError() }
            resultCall.cancel {
                mLoading?.setErrorText(Tingle.getContext().getString(R.string.tingle_str_not_network))
                mLoading?.showError()
            }
        }
    }

    private fun onHeader(mResponse: GiftFloatServiceList?) {
        // A null response or banner is passed to the header unchanged.
        mHeader?.onShowImg(mResponse?.banner)
    }

    companion object {
        private const val TAG = "ServiceV2Fragment"
        fun newInstance(): ServiceV2Fragment {
            // The arguments bundle is empty, since the page needs no parameters.
            val args = Bundle()
            val fragment = ServiceV2Fragment()
            fragment.arguments = args
            return fragment
        }
    }
}
