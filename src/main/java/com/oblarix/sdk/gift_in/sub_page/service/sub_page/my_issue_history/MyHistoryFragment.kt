/*
 * Shows the user's service work orders as a paged list with pull-to-refresh and load-more, 10 rows
 * per page. onInitView builds the views, adapter and listeners and then calls onFirstLoading.
 * Refresh and load-more set pageIndex and call getWorkOrderList. Its success, failure and cancel
 * callbacks read that same pageIndex through isFirstPage to choose between replacing the list and
 * showing full-screen states, or appending and closing the footer. Tapping a row opens
 * OnLineFragment for that order's work_id, and the hand-over button opens MyIssueSendFragment,
 * whose notify callback reloads the list.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.oblarix.core.TinBaseFragment
import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.utils.EventNotify
import com.oblarix.core.utils.listview_adapter.CommonListviewAdapter
import com.oblarix.core.utils.listview_adapter.ListviewViewHolder
import com.oblarix.core.widgets.statelayout.StateLayout
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.charge.view.SevenPlayLoadingView
import com.oblarix.sdk.gift_in.sub_page.charge.view.SevenPlaySinaRefreshView
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.my_issue_history.bean.MyHistoryBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.my_issue_history.bean.MyHistoryListBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.OnLineFragment
import com.oblarix.sdk.library.refresh.RefreshListenerAdapter
import com.oblarix.sdk.library.refresh.TwinklingRefreshLayout
import com.blankj.utilcode.util.DebouncingUtils
import com.oblarix.sdk.tingle.Tingle
import java.util.regex.Matcher
import java.util.regex.Pattern

class MyHistoryFragment : TinBaseFragment(), View.OnClickListener {
    companion object {
        /**
         * First page number; pageIndex resets to it and isFirstPage compares against it.
         */
        const val pageIndexPri = 1
        /**
         * The title is stored in the arguments under "mTitle" and read back in onCreate.
         */
        fun newInstance(mTitle: String): MyHistoryFragment {
            return MyHistoryFragment().apply {
                arguments = bundleOf("mTitle" to mTitle)
            }
        }
    }

    private var mListView: ListView? = null
    private var mListViewAdapter: CommonListviewAdapter<MyHistoryBean>? = null
    private var mLoading: StateLayout? = null
    private var refreshLayout: TwinklingRefreshLayout? = null
    /**
     * Page being requested. It is changed before each request, so the callbacks know whether to
     * replace the list or append to it.
     */
    private var pageIndex = pageIndexPri
    private var mTitle = ""

    /**
     * Advances, then fetches; from page 1, a load-more requests page 2 and its rows are appended.
     */
    private fun doLoadMore() {
        pageIndex++
        getWorkOrderList()
    }

    /**
     * Setting page 1 again makes the callbacks replace the adapter contents rather than append.
     */
    private fun doRefresh() {
        pageIndex = pageIndexPri
        getWorkOrderList()
    }

    /**
     * Debounced so repeated taps open one chat page; a null item opens it with an empty work id.
     */
    private fun enterMsg(item: MyHistoryBean?, view: View) {
        if (DebouncingUtils.isValid(view)) {
            start(OnLineFragment.newInstance(mTitle, item?.work_id ?: ""))
        }
    }

    /**
     * Requests the current pageIndex with a page size of 10. Failure and cancel split the same
     * way: on page 1 the state layout shows an error and the header closes; on later pages the
     * footer closes and load-more is turned off.
     */
    private fun getWorkOrderList() {
        HttpHelper.newInstance()
            .url("/serviceWorkOrderList")
            .addParam("pagesize", 10)
            .addParam("page", pageIndex)
            .post(null, ClazzParse<MyHistoryListBean>(MyHistoryListBean::class.java)) { r ->
                r.success {
                    handleList(it)
                }
                r.failure {
                    if (isFirstPage()) {
                        mLoading?.setErrorText(it.msg)
                        mLoading?.showError()
                        refreshLayout?.finishRefreshing()
                    } else {
                        refreshLayout?.finishLoadmore()
                        refreshLayout?.setEnableLoadmore(false)
                    }
                }
                r.cancel {
                    if (isFirstPage()) {
                        // Cancel shows the no-network string instead of a server message.
                        mLoading?.setErrorTextEx(Tingle.context.getString(R.string.tingle_str_not_network))
                        mLoading?.showError()
                        refreshLayout?.finishRefreshing()
                    } else {
                        refreshLayout?.finishLoadmore()
                        refreshLayout?.setEnableLoadmore(false)
                    }
                }
            }
    }

    private fun handleList(result: MyHistoryListBean?) {
        // A null result, a null list and an empty list are all treated as empty.
        if (result?.list.isNullOrEmpty()) {
            onEmpty()
        } else {
            mLoading?.showContent()
            onDataFill(result)
            // After page 1 succeeds, both gestures are enabled again, since onFirstLoading turned
            // them off.
            if (isFirstPage()) {
                refreshLayout?.finishRefreshing()
                refreshLayout?.setEnableLoadmore(true)
                refreshLayout?.setEnableRefresh(true)
            } else {
                refreshLayout?.finishLoadmore()
            }
        }
    }

    private fun isFirstPage() = pageIndex == pageIndexPri
    private fun onDataFill(result: MyHistoryListBean?) {
        if (isFirstPage()) {
            // Page 1 replaces the adapter contents; later pages append to them.
            mListViewAdapter?.replace(result?.list ?: emptyList())
        } else {
            mListViewAdapter?.addAll(result?.list ?: emptyList())
        }
    }

    /**
     * An empty first page shows the empty state. An empty later page means there is no more data,
     * so load-more is switched off while refresh stays available.
     */
    private fun onEmpty() {
        if (isFirstPage()) {
            mLoading?.setNoBackground(true)
            mLoading?.showEmpty()
            refreshLayout?.finishRefreshing()
            refreshLayout?.setEnableLoadmore(false)
            refreshLayout?.setEnableRefresh(true)
        } else {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableRefresh(true)
            refreshLayout?.setEnableLoadmore(false)
        }
    }

    /**
     * Used on first entry and on retry. Gestures are disabled while the full-screen loading state
     * shows, so no refresh or load-more can start; handleList or onEmpty turns refresh back on.
     */
    private fun onFirstLoading() {
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setEnableRefresh(false)
        getWorkOrderList()
    }

    /**
     * Removes every whitespace character, e.g. "a b\n c" becomes "abc"; null gives "".
     */
    internal fun replaceBlank(str: String?): String {
        return if (str == null) {
            ""
        } else {
            val p: Pattern = Pattern.compile("\\s*|\t|\r|\n");
            val m: Matcher = p.matcher(str);
            m.replaceAll("");
        }

    }

    override fun getLayoutId(): Int = R.layout.tingle_my_history_fragment
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
            // The send page's notify callback reloads the list from page 1.
            R.id.history_hand_over -> {
                if (DebouncingUtils.isValid(v)) {
                    start(MyIssueSendFragment.newInstance(mTitle).apply {
                        onNotify = {
                            doRefresh()
                        }
                    })
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to "" when the arguments or the key are missing.
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun onInitView(rootView: View, savedInstanceState: Bundle?) {
        super.onInitView(rootView, savedInstanceState)
        refreshLayout = rootView.findViewById(R.id.refreshLayout)
        mLoading = rootView.findViewById(R.id.mLoading)
        mListView = rootView.findViewById(R.id.mListView)
        mLoading?.setNoBackground(true)
        mLoading?.setMRetryAction {
            onFirstLoading()
        }
        // The adapter starts empty; onDataFill fills it page by page.
        mListViewAdapter = object : CommonListviewAdapter<MyHistoryBean>(
            _mActivity,
            R.layout.tingle_my_history_fragment_item_list,
            mutableListOf()
        ) {
            override fun convert(holder: ListviewViewHolder?, item: MyHistoryBean?, position: Int) {
                // The unReading badge is shown only when onReadNum is non-empty. The avatar
                // placeholder depends on state: "2" uses the true icon and any other value the
                // false icon.
                holder?.setText(R.id.orderNumTv, item?.orderNum?.trim())?.setText(R.id.dateTv, item?.date)
                    ?.setText(R.id.descriptionTv, replaceBlank(item?.description))
                    ?.setText(R.id.stateName, item?.stateName)
                    ?.setText(R.id.unReading, item?.onReadNum())
                    ?.setVisible(R.id.unReading, item?.onReadNum()?.isNotEmpty() == true)
                    ?.setImageByUrl(R.id.mUserAvatar, item?.avatarImages ?: "", if (item?.state == "2") R.mipmap.tingle_july_service_icon_true else R.mipmap.tingle_july_service_icon_false)
            }
        }
        mListView?.adapter = mListViewAdapter
        // The tapped row view is passed on so the debounce check applies to it.
        mListView?.setOnItemClickListener { _, itemView, position, _ ->
            val item = mListViewAdapter?.getItem(position)
            enterMsg(item, itemView!!)
        }
        mLoading?.setNoBackground(true)
        mLoading?.setMRetryAction {
            onFirstLoading()
        }

        // The back control also shows the page title.
        rootView.findViewById<TextView>(R.id.mNavBack)?.text = mTitle
        rootView.findViewById<View>(R.id.mNavBack).setOnClickListener(this)
        rootView.findViewById<View>(R.id.history_hand_over).setOnClickListener(this)

        // Observed with observerSticky and bound to this fragment; each delivered "To_Refresh"
        // event reloads the list from page 1.
        EventNotify.getInstance().with<String>("To_Refresh").observerSticky(this, true) {
            doRefresh()
        }

        refreshLayout?.setHeaderView(SevenPlaySinaRefreshView(_mActivity))
        refreshLayout?.setBottomView(SevenPlayLoadingView(_mActivity))
        // Pull-down maps to doRefresh and pull-up to doLoadMore.
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                super.onLoadMore(refreshLayout)
                doLoadMore()
            }

            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                super.onRefresh(refreshLayout)
                doRefresh()
            }
        })

        // The initial load runs last, after the adapter, state layout and listeners exist for its
        // callbacks to use.
        onFirstLoading()
    }


}
