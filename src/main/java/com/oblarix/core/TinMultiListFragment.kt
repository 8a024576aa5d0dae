/*
 * Shows a paged list of several item types in a RecyclerView, with pull-to-refresh and load-more,
 * and leaves only the network call and the item providers to subclasses. onInitView builds the
 * layout manager, divider, adapter, swipe colours and a hidden empty view, then starts the first
 * request here or in lazyInit, depending on isLazyLoading. Refresh resets pageIndex to 1,
 * load-more increments it, and both call onNetRequest. The subclass must pass the result to
 * loadListData, which replaces or appends data, sends null to onFailed and empty to onEmpty, and
 * always finishes with onEndUp.
 */
package com.oblarix.core

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.oblarix.core.almost.JinBaseMultiAdapter
import com.oblarix.core.almost.JinBaseMultiProviders
import com.oblarix.core.almost.JinNewMultiItemEntity
import com.oblarix.core.almost.basic.JinBaseItemProvider
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.core.tins_context.TinsContext
import com.oblarix.core.widgets.loading_layout.LoadingLayout
import com.oblarix.sdk.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.blankj.utilcode.util.NetworkUtils

@Suppress("LeakingThis")
abstract class TinMultiListFragment<T : JinNewMultiItemEntity, P : JinBaseItemProvider<T, TinsBaseViewHolder>> :
    TinBaseFragment(),
    OnItemClickListener,
    OnLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Each lazy lookup runs once and keeps its result, even null, so it must first be read after
     * the fragment's view exists.
     */
    protected open val headerFixed: LinearLayout? by lazy { view?.findViewById<LinearLayout?>(R.id.header) }
    protected open val mContent: FrameLayout? by lazy { view?.findViewById<FrameLayout?>(R.id.content_frame) }
    private val footerFixed: LinearLayout? by lazy { view?.findViewById<LinearLayout?>(R.id.footer) }
    private val mBag: FrameLayout? by lazy { view?.findViewById<FrameLayout?>(R.id.mBag) }
    protected open val mSwipeRefreshLayout: SwipeRefreshLayout? by lazy { view?.findViewById<SwipeRefreshLayout?>(R.id.mSwipeRefreshLayout) }
    protected open val mRecyclerView: RecyclerView? by lazy { view?.findViewById<RecyclerView?>(R.id.mRecyclerView) }


    /**
     * Full-page loading overlay, found in onInitView; it is shown only during the first request
     * and hidden in onEndUp.
     */
    protected open var mLoading: LoadingLayout? = null
    protected open var mAdapter: JinBaseMultiAdapter<T, P>? = null

    /**
     * Backing list shared with the adapter, so clearing it in loadListData changes what the
     * adapter shows.
     */
    protected open val mData: MutableList<T> = mutableListOf()

    protected open var isAddDividerItemDecoration = true
    protected open var isEnableLoadMore = true
    /**
     * True starts the first request from lazyInit; false starts it at the end of onInitView.
     */
    var isLazyLoading = true
    protected open var mFirstRequest = true
    /**
     * Inflated in onInitView; it holds the LoadingLayout that shows the empty or error state for
     * the first page.
     */
    protected open var listEmptyView: ViewGroup? = null


    /**
     * 主页面页码索引
     */
    protected val mPrimaryPageIndex: Int = 1
    /**
     * Written into the swipe layout's enabled flag after every load, so false leaves
     * pull-to-refresh off once data arrives.
     */
    protected open var isAlwaysRefresh = true

    /**
     * 页码索引
     */
    protected var pageIndex = mPrimaryPageIndex
    /**
     * One provider per item type; the adapter uses these to bind each entity.
     */
    abstract fun listItemProviderList(): List<P>
    override fun getLayoutId() = R.layout.tins_core_tins_simple_list_fragment


    /**
     * Casts the subclass's typed provider list to the wildcard list that JinBaseMultiProviders
     * expects, and builds an adapter over mData.
     */
    @Suppress("UNCHECKED_CAST")
    protected open fun createAdapter(): JinBaseMultiAdapter<T, P> {
        val providers = object : JinBaseMultiProviders {
            override fun listItemProvider(): List<JinBaseItemProvider<out JinNewMultiItemEntity, TinsBaseViewHolder>> =
                listItemProviderList() as List<JinBaseItemProvider<out JinNewMultiItemEntity, TinsBaseViewHolder>>

        }
        return object : JinBaseMultiAdapter<T, P>(
            providers, mData
        ) {}
    }

    private var mInitView = false

    /**
     * The first request starts here only in lazy mode.
     */
    override fun lazyInit() {
        super.lazyInit()
        if (isLazyLoading) onFirstRequest()
    }

    protected open fun getLayoutManager(): RecyclerView.LayoutManager =
        LinearLayoutManager(_mActivity, RecyclerView.VERTICAL, false)


    /**
     * Called after the adapter is created but before it is configured and attached, so a subclass
     * can add header and footer views to mAdapter.
     */
    protected open fun addHeaderAndFooterInList() = Unit

    protected open fun addItemDecoration(): RecyclerView.ItemDecoration {
        return DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        mRecyclerView?.layoutManager = getLayoutManager()
        // The divider from addItemDecoration is added only when this flag is set.
        if (isAddDividerItemDecoration) {
            val itemDecoration = addItemDecoration()
            val itemDecorationCount = mRecyclerView?.itemDecorationCount ?: 0
            if (itemDecorationCount > 0) {
                for (i in 0 until itemDecorationCount) {
                    mRecyclerView?.removeItemDecorationAt(i)
                }
            }
            mRecyclerView?.addItemDecoration(itemDecoration)
        }
        mRecyclerView?.setHasFixedSize(true)
        mAdapter = createAdapter()
        addHeaderAndFooterInList()
        // Headers and footers stay visible next to the empty view, and the adapter is tied to this
        // fragment until onDestroy calls detachFragment.
        mAdapter?.run {
            footerWithEmptyEnable = true
            headerWithEmptyEnable = true
            headerViewAsFlow = true
            footerViewAsFlow = true
            attachFragment(this@TinMultiListFragment)
        }
        mRecyclerView?.adapter = mAdapter

        mAdapter?.setOnItemClickListener(this)
        // The listener is registered only when load-more is allowed, and the flag mirrors that
        // choice; onFirstRequest turns it off again while the first page loads.
        if (isEnableLoadMore) {
            mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)
        }
        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore
        mAdapter?.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)

        mSwipeRefreshLayout?.elevation = 0f
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(android.R.color.white)
        mSwipeRefreshLayout?.setColorSchemeColors(
            ContextCompat.getColor(
                TinsContext.getContext(),
                R.color.tins_core_tins_primary_color
            )
        )
        mSwipeRefreshLayout?.setOnRefreshListener(this)
        // The subclass hook runs after the adapter and swipe setup, but before the empty view
        // exists and before any request starts.
        onInitView(savedInstanceState)

        // Inflated with the root view for layout params only, without attaching it;
        // setUseEmpty(false) keeps it hidden until a first-page failure or empty result turns it
        // on.
        listEmptyView = LayoutInflater.from(_mActivity).inflate(
            R.layout.tins_core_tins_list_empty_view, view as ViewGroup, false
        ) as ViewGroup
        mAdapter?.setEmptyView(listEmptyView!!)
        mAdapter?.isUseEmpty = false
        if (!isLazyLoading) {
            onFirstRequest()
        }
    }

    protected open fun onInitView(savedInstanceState: Bundle?) = Unit

    /**
     * 获取网络数据
     */
    abstract fun onNetRequest()

    /**
     * Inflates into mBag and attaches the result; like the other add methods, it needs the view to
     * exist.
     */
    protected fun addBagLayout(@LayoutRes id: Int) {
        LayoutInflater.from(_mActivity).inflate(
            id, mBag, true
        )
    }

    /**
     * 添加布局内容
     * @param id Int
     * @see [LayoutInflater.inflate]
     */
    protected fun addFixedContent(@LayoutRes id: Int) {
        LayoutInflater.from(_mActivity).inflate(
            id, mContent, true
        )
    }

    /**
     * 添加尾部布局
     * @param id Int
     * @see [LayoutInflater.inflate]
     */
    protected fun addFixedFoot(@LayoutRes id: Int) {
        LayoutInflater.from(_mActivity).inflate(
            id, footerFixed, true
        )
    }

    /**
     * 添加头部布局
     * @param id Int
     * @see [LayoutInflater.inflate]
     */
    protected fun addFixedHeader(@LayoutRes id: Int) {
        LayoutInflater.from(_mActivity).inflate(
            id, headerFixed, true
        )
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

    }

    /**
     * Pull-to-refresh is turned off while the next page loads, and onEndUp turns it back on. For
     * example, pageIndex 1 becomes 2 before onNetRequest runs.
     */
    override fun onLoadMore() {
        mFirstRequest = false
        mSwipeRefreshLayout?.isEnabled = false
        pageIndex++
        onNetRequest()
    }

    /**
     * Load-more is turned off, the page goes back to 1 and the adapter is emptied first, so the
     * response goes through the first-page branch of loadListData.
     */
    override fun onRefresh() {
        mFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        mAdapter?.clears()
        onNetRequest()
    }


    /**
     *  首次请求
     */
    private fun onFirstRequest() {
        // Both gestures are turned off, and the retry button (of the overlay, and of the empty
        // view that shows a failed first page) repeats this whole sequence; pageIndex is left as
        // it is.
        mLoading?.showLoading()
        mSwipeRefreshLayout?.isEnabled = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        mLoading?.setRetryListener { onFirstRequest() }
        listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)?.setRetryListener { onFirstRequest() }
        onNetRequest()
    }

    protected fun isFirstPage() = pageIndex == mPrimaryPageIndex

    /**
     * With pageIndex 1 and ten items, mData is replaced and fully redrawn. With pageIndex 3, the
     * items are appended and the load-more footer finishes. onEndUp runs in every case.
     */
    protected open fun loadListData(list: Collection<T>?) {
        Log.d(TAG, "loadListData: $list")
        Log.d(TAG, "loadListData: ${mLoading == null}")
        if (list == null) {
            onFailed()
        } else {
            if (list.isEmpty()) {
                onEmpty()
            } else {
                if (isFirstPage()) {
                    mData.clear()
                    mData.addAll(list)
                    mAdapter?.notifyDataSetChanged()
                } else {
                    mAdapter?.addData(list)
                    mAdapter?.loadMoreModule?.loadMoreComplete()
                }
            }
        }
        onEndUp()


    }

    /**
     * A first-page failure shows the error inside the empty view. A later-page failure ends
     * load-more with loadMoreEnd(false), and pageIndex keeps its incremented value.
     */
    protected open fun onFailed(str: String? = null) {
        if (isFirstPage()) {
            preFailedView(str)
            mAdapter?.isUseEmpty = true
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)

        }
    }

    /**
     * With no network, the fixed no-network text is used and str is ignored; otherwise str is
     * used, or the generic message if str is null.
     */
    protected open fun preFailedView(str: String? = null) {
        val loadingLayout =
            listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)
        if (!NetworkUtils.isAvailable()) {
            loadingLayout?.mErrorText = TinsContext.getContext().getString(R.string.g_base_str_not_network)
            loadingLayout?.showError()
        } else {
            loadingLayout?.mErrorText = str ?: TinsContext.getContext().getString(R.string.g_base_no_msg)
            loadingLayout?.showError()
        }
    }

    /**
     * An empty later page ends load-more the same way a failure does, so paging stops there.
     */
    protected fun onEmpty() {
        if (isFirstPage()) {
            preEmptyView()
            mAdapter?.isUseEmpty = true
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    private fun preEmptyView() {
        listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)
            ?.run {
                mEmptyText = TinsContext.getContext().getString(R.string.g_base_no_msg)
                showEmpty()
            }
    }

    /**
     * Hides the full-page overlay, stops any refresh spinner, sets swipe availability from
     * isAlwaysRefresh and load-more from isEnableLoadMore.
     */
    protected fun onEndUp() {
        mLoading?.showContent()
        if (mSwipeRefreshLayout?.isRefreshing == true) {
            mSwipeRefreshLayout?.isRefreshing = false
        }
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore
    }

    /**
     * Empties the adapter and releases its link to this fragment when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.clears()
        mAdapter?.detachFragment()
    }

    companion object {
        private const val TAG = "TinMultiListFragment"

    }
}
