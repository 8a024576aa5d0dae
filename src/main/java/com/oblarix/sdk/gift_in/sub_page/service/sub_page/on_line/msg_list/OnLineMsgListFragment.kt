/*
 * Shows a chat conversation list for an online service session, with DataRepository doing the
 * loading and calling back into this fragment. After onInitView registers the fragment with the
 * repository, onNetRequest shows local cache and starts polling, or asks the service for history;
 * pull-to-refresh loads older history, which chatFormer prepends. Polled messages arrive through
 * chatListLooper, and user-added ones through addChatModel. Two OnLineMsgListHeaderTwo views share
 * state: a fixed one over the list and a scrolling one in the adapter header, swapped by scroll
 * position in exChanged.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblarix.core.TinMultiListFragment
import com.oblarix.core.almost.basic.JinBaseItemProvider
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.ChatAddBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMoreMsgProvider
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgEmjProvider
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgImgProvider
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgProvider
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgVideoProvider
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgImgProvider
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgProvider
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgVideoProvider
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.util.DataRepository
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.util.DataRepositoryCallback
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.util.OnLineMsgListTouchListener
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.view.OnLineMsgListHeaderTwo
import com.oblarix.sdk.library.panel.PanelSwitchHelper
import com.blankj.utilcode.util.SizeUtils

class OnLineMsgListFragment :
    TinMultiListFragment<OnLineMsgBean, JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>>(),
    DataRepositoryCallback {

    /**
     * Fixed header placed in mContent by onInitView; it trades state with mHeaderScrollTwo in
     * exChanged.
     */
    private var mHeaderFixTwo: OnLineMsgListHeaderTwo? = null
    /**
     * Read once in onInitView and handed to the touch listener, so it must be set before that
     * runs; later assignments do not reach the listener.
     */
    var mHelper: PanelSwitchHelper? = null
    private var mHeaderScrollTwo: OnLineMsgListHeaderTwo? = null
    /**
     * Holds the session info, work id and listeners; the setters below only forward to it.
     */
    private val mRepository = DataRepository()

    /**
     * Estimates scroll offset as first visible position times that item's height minus its top,
     * which assumes rows of equal height. Example: position 0, height 300, top -250 gives 250;
     * with contentFraHeight 100 the limit is 200, so the fixed header takes state from the
     * scrolling one.
     */
    private fun exChanged() {
        val mLayoutManager = (mRecyclerView?.layoutManager) as LinearLayoutManager
        val findFirstVisibleItem = mLayoutManager.findFirstVisibleItemPosition() // 获得当前可见位置
        val view = mLayoutManager.findViewByPosition(findFirstVisibleItem) // 获得该View
        val height = view?.height ?: 0
        val top = view?.top ?: 0
        val pos = findFirstVisibleItem * height - top
        if (pos >= height - (mHeaderScrollTwo?.contentFraHeight() ?: 0)) {
            mHeaderFixTwo?.upDataState(mHeaderScrollTwo)
        } else {
            mHeaderScrollTwo?.upDataState(mHeaderFixTwo)
        }
    }

    private fun onRefreshNetRequest() {
        mRepository.getHistoryFromService(true)
    }

    /**
     * The repository turns the added beans into list items, which are appended and then scrolled
     * into view.
     */
    fun addChatModel(list: List<ChatAddBean>?) {
        mAdapter?.addData(mRepository.addChatLs(list))
        scrollToBottom()
    }

    /**
     * The scrolling header is an adapter header, so headerLayoutCount must be added to every data
     * index turned into a position.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val two = OnLineMsgListHeaderTwo(_mActivity)
        mHeaderScrollTwo = two
        mAdapter?.addHeaderView(two)
    }

    /**
     * Older messages go to the top. Scrolling to ls.size plus headers puts the item that was first
     * before insertion back in view, e.g. 1 header and 10 new items give position 11. The 32dp
     * smooth scroll then shows part of the newest older message.
     */
    override fun chatFormer(ls: List<OnLineMsgBean>) {
        if (mData.isEmpty()) {
            chatList(ls)
        } else {
            mAdapter?.addData(0, ls)
            mRecyclerView?.scrollToPosition(ls.size + (mAdapter?.headerLayoutCount ?: 0))
            mRecyclerView?.smoothScrollBy(0, -SizeUtils.dp2px(32f))
        }

        onEndUp()
    }

    /**
     * An empty result only ends loading, but the list is still scrolled to the bottom.
     */
    override fun chatList(ls: List<OnLineMsgBean>) {
        Log.d(TAG, "chatList: $ls")
        if (ls.isNotEmpty()) {
            loadListData(ls)
        } else {
            onEndUp()
        }

        scrollToBottom()
    }

    /**
     * A null RecyclerView counts as not at the bottom. New messages only pull the view down when
     * the user was already at the end, so reading earlier messages is not interrupted.
     */
    override fun chatListLooper(ls: List<OnLineMsgBean>) {
        if (mData.isEmpty()) {
            chatList(ls)
            return
        }
        var bottom = if (mRecyclerView?.canScrollVertically(1) != false) {
            false
        } else {
            true
        }
        mAdapter?.addData(ls)
        if (bottom) scrollToBottom()
    }

    fun getChatInfo(): OnLineBean? {
        return mRepository.info
    }

    /**
     * Collects messages whose model has isOnUserId and isUnRead set; items with no model are
     * skipped.
     */
    override fun getChatListUnRead(): MutableList<ChatListBean> {
        val list = mutableListOf<ChatListBean>()
        mData.forEach {
            val chatListBean = it.mChatModel
            if (chatListBean?.isOnUserId == true && chatListBean.isUnRead) {
                list.add(chatListBean)
            }
        }
        return list
    }

    /**
     * Returns null when the list is empty, and also when the first item has no chat model.
     */
    override fun getFirstChat(): ChatListBean? {
        if (mData.isEmpty()) return null
        return mData.first().mChatModel
    }

    override fun getLastChat(): ChatListBean? {
        if (mData.isEmpty()) return null
        return mData.last().mChatModel
    }

    fun getServiceWorkOrderChatInfo() {
        mRepository.getServiceWorkOrderChatInfo()
    }

    /**
     * Each provider renders one kind of message row, user or service, text, image, video, emoji or
     * the service "more" row.
     */
    override fun listItemProviderList(): MutableList<JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>> {
        return mutableListOf(
            UserMsgProvider(),
            UserMsgImgProvider(),
            ServiceMsgProvider(),
            ServiceMoreMsgProvider(),
            ServiceMsgImgProvider(),
            UserMsgVideoProvider(),
            ServiceMsgVideoProvider(),
            ServiceMsgEmjProvider()
        )
    }

    /**
     * Turns off the back-press, divider and load-more support of the base list and sets
     * isAlwaysRefresh.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        isAddDividerItemDecoration = false
        isEnableLoadMore = false
        isAlwaysRefresh = true
    }

    override fun onDestroy() {
        // The repository receives the current items before the base fragment tears down.
        mRepository.onDestroy(mData)
        super.onDestroy()
        setOnUnfilledHeight(null)
        mHelper = null
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(R.color.tingle_cs_line_third)
        mSwipeRefreshLayout?.setColorSchemeResources(
            R.color.tingle_cs_line,
            R.color.tingle_cs_line,
            R.color.tingle_cs_line
        )
        mSwipeRefreshLayout?.elevation = 0f
        Log.d(TAG, "onInitView: ")
        // onFixed is called before the header is added to mContent above the list.
        mHeaderFixTwo = OnLineMsgListHeaderTwo(_mActivity).apply {
            onFixed()
            mContent?.addView(this)
        }
        mContent?.visibility = View.VISIBLE
        // There is no bottom padding, so the unfilled-height sum below equals the RecyclerView
        // height minus the last child's bottom.
        mRecyclerView?.setPadding(
            SizeUtils.dp2px(16f),
            SizeUtils.dp2px(16f),
            SizeUtils.dp2px(16f),
            0
        )
        // Lets rows scroll under the 16dp top and side padding instead of being clipped at it.
        mRecyclerView?.clipToPadding = false
        mRecyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
        mRecyclerView?.addOnItemTouchListener(OnLineMsgListTouchListener(mHelper))
        // Clears any child click listener on the adapter.
        mAdapter?.setOnItemChildClickListener(null)

        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                exChanged()
                if (recyclerView.layoutManager !is LinearLayoutManager) {
                    return
                }
                if (recyclerView.childCount <= 0) {
                    return
                }
                //最后一个可见的item
                val lastVisibleItem =
                    recyclerView.getChildAt(recyclerView.childCount - 1).bottom
                val height = recyclerView.height - recyclerView.paddingBottom - lastVisibleItem
                mRepository.mUnfilledHeight?.setUnfilledHeight(height)
            }
        })

        // The repository is wired here, so its callbacks and requests can only work after
        // onInitView.
        mRepository.withFragment(this)
        mRepository.setRepositoryCallback(this)
        onUpData()
    }

    override fun onNetRequest() {
        Log.d(TAG, "onNetRequest: ")
        // Cached messages are shown first, then the polling loop starts; an empty cache or a
        // thrown exception falls back to a history request with false.
        try {
            mRepository.getCacheFromLocal {
                if (it.isNotEmpty()) {
                    chatList(it)
                    mRepository.chatLsLooperFromService()
                } else {
                    mRepository.getHistoryFromService(false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()

            mRepository.getHistoryFromService(false)
        }
    }

    /**
     * Resets paging to the first page and turns off adapter load-more, then asks for history with
     * true, whose result comes back through the repository callback.
     */
    override fun onRefresh() {
        mFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        onRefreshNetRequest()
    }

    /**
     * Does nothing until the repository has info; both headers get the same info so they stay in
     * step.
     */
    fun onUpData() {
        mRepository.info?.let {
            mHeaderScrollTwo?.upData(it)
            mHeaderFixTwo?.upData(it)
        }
    }

    /**
     * Each map key is matched against every item's chatId (a missing id compares as ""). Matches
     * get read "1" and the entry's value as readContent, and the row at uiPos is redrawn (0 when
     * absent).
     */
    override fun refreshReadList(map: MutableMap<String?, String?>) {
        map.entries.forEach {
            mData.forEach { item ->
                val chatModel = item.mChatModel
                if (it.key == (chatModel?.chatId ?: "")) {
                    chatModel?.read = "1"
                    chatModel?.readContent = it.value
                    mAdapter?.notifyItemChanged(chatModel?.uiPos ?: 0)
                }
            }
        }
    }

    /**
     * The last position is data count plus headers minus one, e.g. 20 messages and 1 header scroll
     * to 20; footers are not counted.
     */
    fun scrollToBottom() {
        val layoutManager = mRecyclerView?.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val i: Int = mData.size + (mAdapter?.headerLayoutCount ?: 0)
            if (i > 0) {
                layoutManager.scrollToPosition(i - 1)
            }
        }
    }

    fun setOnUnfilledHeight(mUnfilledHeight: UnfilledHeight?) {
        mRepository.mUnfilledHeight = mUnfilledHeight
    }

    fun setServiceWorkOrderChatInfo(mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo?) {
        mRepository.mServiceWorkOrderChatInfo = mServiceWorkOrderChatInfo
    }

    fun setWorkId(workId: String) {
        mRepository.workId = workId
    }

    companion object {
        private const val TAG = "OnLineMsgListFragment"

        /**
         * The bundle is empty; work id and listeners are set afterwards through the setters.
         */
        fun newInstance(): OnLineMsgListFragment {
            val bundle = Bundle()
            val fragment = OnLineMsgListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
