/*
 * Builds a pull-to-refresh, paged list screen on a RecyclerView, where subclasses supply an item
 * layout, a per-item binder and a network request. onInitView finds the views, configures the
 * adapter, the divider, the swipe colours and the empty view, and lazyInit starts the first
 * request behind a loading overlay. Each response is passed to loadListData and each failure to
 * onFailed. Both use pageIndex to choose between replacing the list and appending to it, and both
 * end by re-enabling swipe refresh. Refresh resets pageIndex to the first page, and load-more
 * increments it before the request is sent.
 */
package com.oblarix.core

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.oblarix.core.recycler_adapter.TinsBaseQuickAdapter
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.core.tins_context.TinsContext
import com.oblarix.core.widgets.loading_layout.LoadingLayout
import com.oblarix.sdk.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.blankj.utilcode.util.NetworkUtils

/**
 * fragment容器
 */

abstract class SimpleListTinFragment <T >:TinBaseFragment(), OnItemClickListener, OnLoadMoreListener ,
    SwipeRefreshLayout.OnRefreshListener{
    /**
     * Built by getAdapter during onInitView, so it is null before the view exists and the
     * null-checked calls on it do nothing until then.
     */
    protected var mAdapter:TinsBaseQuickAdapter<T> ?=null
    /**
     * Passed to the default adapter as its starting list.
     */
    protected var mData : MutableList<T> = mutableListOf()
    private var mInitView = false
    protected open var footerFixed:LinearLayout? = null
    protected open var headerFixed:LinearLayout? = null
    protected open var mContent:FrameLayout? = null
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("getListEmptyViewGroup")
    protected open var listEmptyView:ViewGroup? = null
    protected open var isAddDividerItemDecoration = true
    protected open var isEnableLoadMore = true
    protected open var mFirstRequest = true
    protected open var mLoading:LoadingLayout? = null
    protected open var mRecyclerView:RecyclerView? = null
    protected open var mSwipeRefreshLayout : SwipeRefreshLayout? = null
    /**
     * Lazy, so it is looked up on first use; addBagLayout called before the fragment has a view
     * finds nothing and inflates into a null parent.
     */
    private val mBag: FrameLayout? by lazy {
        view?.findViewById<FrameLayout>(R.id.mBag)
    }

    companion object {
        private const val TAG = "SimpleListTinFragment"
    }

    /**
     * Final so every subclass shares the layout that holds the header, content frame, footer,
     * list, swipe layout and loading overlay looked up in onInitView.
     */
    final override fun getLayoutId(): Int  = R.layout.tins_core_tins_simple_list_fragment


    abstract  fun convertItem(holder: TinsBaseViewHolder, item: T)
    abstract  fun getItemLayout():Int
    abstract  fun onNetRequest()
    protected open fun onInitView(savedInstanceState: Bundle?){}
    /**
     * These inflate a subclass layout and attach it to one of the fixed containers, so they only
     * work after onInitView has assigned those containers, for example from the onInitView(Bundle)
     * hook.
     */
    protected fun addFixedContent(id :Int){
        LayoutInflater.from(_mActivity).inflate(id, mContent, true)
    }
    protected fun addFixedFoot(id :Int){
        LayoutInflater.from(_mActivity).inflate(id, footerFixed, true)
    }
    protected  fun addBagLayout(id :Int){
        LayoutInflater.from(_mActivity).inflate(id, mBag, true)
    }
    protected fun addFixedHeader(id :Int){
        LayoutInflater.from(_mActivity).inflate(id, headerFixed, true)
    }

    protected open fun addHeaderAndFooterInList(){

    }
    override fun onInitView(view: View, savedInstanceState: Bundle?) {

        super.onInitView(view, savedInstanceState)
       mRecyclerView = view.findViewById(R.id.mRecyclerView)
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout)
        headerFixed = view.findViewById(R.id.header)
        mContent = view.findViewById(R.id.content_frame)
        footerFixed = view.findViewById(R.id.footer)
        mLoading = view.findViewById(R.id.mLoading)
        // The manager must be set before the adapter is attached below.
        mRecyclerView?.layoutManager = getLayoutManager()
        //分割线
        if (isAddDividerItemDecoration){
            val itemDecoration = addItemDecoration()

            val removeCount: Int = mRecyclerView?.itemDecorationCount ?: 0
            if (removeCount > 0) {
                for (i in 0 until removeCount) {
                    mRecyclerView?.removeItemDecorationAt(i)
                }
            }
            mRecyclerView?.addItemDecoration(itemDecoration)
        }
        mRecyclerView?.setHasFixedSize(true)
        mAdapter = getAdapter()
        // Hook runs after the adapter exists and before it is attached, so subclasses can add list
        // headers and footers here.
        addHeaderAndFooterInList()
        // These make header and footer views stay visible while the empty view is shown, and lay
        // them out as part of the scrolling flow.
        mAdapter?.footerWithEmptyEnable = true
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.headerViewAsFlow = true
        mAdapter?.footerViewAsFlow = true
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnItemClickListener(this)
        if (isEnableLoadMore){
            mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)
        }
        // Lets load-more fire even when the first page does not fill the screen.
        mAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage =   true
        /**
         * 是否可以启用加载更多
         * true:启用加载更多
         * false:禁用加载更多
         */
        mAdapter?.loadMoreModule?.isEnableLoadMore =    isEnableLoadMore
        // isAlwaysRefresh decides whether the pull gesture starts enabled; onFirstRequest turns it
        // off again while the first page loads.
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
        /**
         * 设置加载动画，使用AlphaIn模式
         */
        mAdapter?.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        // 设置下拉刷新小圆圈滚动的颜色变化
        mSwipeRefreshLayout?.elevation=0f
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(android.R.color.white)
        mSwipeRefreshLayout?.setColorSchemeColors(
            ContextCompat.getColor(
                TinsContext.getContext(),
                R.color.tins_core_tins_primary_color
            )
        )
        mSwipeRefreshLayout?.setOnRefreshListener(this)

        // The subclass hook runs after the views and the adapter are ready but before the empty
        // view is attached.
        onInitView(savedInstanceState)

        //初始化设置EMPTY VIEW
        val root = LayoutInflater.from(_mActivity).inflate(getListEmptyView(),
            view as ViewGroup?,
            false)
        // The cast requires the root of the empty-view layout to be a ViewGroup; inflating with
        // attachToRoot false returns that root itself.
        listEmptyView= root as ViewGroup
        mAdapter?.setEmptyView(listEmptyView!!)
        // The empty view stays hidden until onEmpty or onFailed on the first page turns it on.
        mAdapter?.isUseEmpty = false
    }
    protected open fun getAdapter(): TinsBaseQuickAdapter<T> {

            // Each bind runs the adapter's own convert first and then the subclass's convertItem.
            return  object : TinsBaseQuickAdapter<T>(getItemLayout(),  mData) {
                override fun convert(holder: TinsBaseViewHolder, item: T) {
                    super.convert(holder, item)
                    convertItem(holder,item)
                }
            }
    }
    protected open fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, RecyclerView.VERTICAL, false)
    }
    override fun onItemClick(adapter: BaseQuickAdapter<*, *> , view: View, position: Int) {

    }
    /**
     * Starts the first request from the base fragment's lazy-init callback instead of from
     * onInitView.
     */
    override fun lazyInit() {
        super.lazyInit()
        onFirstRequest()
    }
    protected open fun addItemDecoration(): RecyclerView.ItemDecoration {
        //添加Android自带的分割线
        val itemDecoration =
            androidx.recyclerview.widget.DividerItemDecoration(_mActivity,
                androidx.recyclerview.widget.DividerItemDecoration.VERTICAL)
        // The divider is transparent, so it adds spacing between rows without drawing a line.
        itemDecoration.setDrawable(ColorDrawable(Color.TRANSPARENT))
        return itemDecoration
    }
    override fun onLoadMore() {
        mFirstRequest = false
        // Pull-to-refresh is blocked while a page is loading; onEndUp restores it when the result
        // or failure arrives.
        mSwipeRefreshLayout?.isEnabled = false
        // The page advances before the request, so on the second load the index goes from 1 to 2,
        // and loadListData appends instead of replacing.
        pageIndex+=1
        onNetRequest()
    }


    override fun onRefresh() {
        mFirstRequest = false

        // Load-more is switched off during a refresh so both cannot request pages at once.
        mAdapter?.loadMoreModule?.isEnableLoadMore =  false
        pageIndex = mPrimaryPageIndex
        // Clearing before the request means the list is empty until page 1 arrives in
        // loadListData.
        mAdapter?.clears()
        onNetRequest()

    }
    /**
     * Declared before pageIndex because Kotlin runs property initializers in order, so pageIndex
     * starts at 1.
     */
    private val mPrimaryPageIndex = 1
    protected open var isAlwaysRefresh = true
    protected var pageIndex = mPrimaryPageIndex


    private fun isFirstPage(): Boolean = pageIndex == mPrimaryPageIndex
    /**
     * 首次进入网络请求，显示loading
     */
    protected open fun onFirstRequest() {
        // The overlay covers the whole screen until loadListData or onFailed calls showContent.
        mLoading?.showLoading()
        mSwipeRefreshLayout?.isEnabled = false
        mAdapter?.loadMoreModule?.isEnableLoadMore =  false
        // Retry reruns the whole first-request flow, so loading is shown again and both gestures
        // are turned off again. A failed first page shows its error in the list's empty view, so
        // its retry button does the same.
        mLoading?.setRetryListener {
            onFirstRequest()
        }
        listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)?.setRetryListener {
            onFirstRequest()
        }
        // Subclasses read pageIndex in onNetRequest and must answer with loadListData or onFailed,
        // or the loading state never clears.
        onNetRequest()
    }

    /**
     * 加载数据
     */
    protected open fun loadListData(list: Collection<T>?) {
        mLoading?.showContent()
        // A null or empty response is handled the same way.
        if (list == null || list.isEmpty()) {
            onEmpty()
        } else if (isFirstPage()) {
            mAdapter?.setList(list)
        } else {
            mAdapter?.addData(list)
            mAdapter?.loadMoreModule?.loadMoreComplete()
        }
        onEndUp()

    }

    /**
     * 数据为空
     */
    private fun onEmpty() {
        if (isFirstPage()) {
            preEmptyView()
            // On page 1 the empty view is shown with the no-data text set by preEmptyView.
            mAdapter?.isUseEmpty = true
            mAdapter?.setList(emptyList<T>())
        } else {
            // On later pages an empty result ends paging, and false keeps the end-of-list footer
            // visible instead of removing it.
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }


    private fun onEndUp() {
        if (mSwipeRefreshLayout?.isRefreshing == true) {
            mSwipeRefreshLayout?.isRefreshing = false
        }
        // Re-enables or leaves off the pull gesture according to isAlwaysRefresh, undoing the
        // disabling done in onFirstRequest and onLoadMore.
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
    }
    protected open fun getListEmptyView() = R.layout.tins_core_tins_list_empty_view


    /**
     * Only affects the empty view when its layout contains a LoadingLayout with the
     * mListLoadingLayout id.
     */
    protected open fun preEmptyView() {
        listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)?.apply {
            setMEmptyText(TinsContext.getContext().getString(R.string.g_base_no_msg))
            showEmpty()
        }
    }
    protected open fun preFailedView(error: String? = null) {
        val loadingLayout = listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)
        loadingLayout?.apply {
            var message = error
            // The literal text "null" is treated the same as a missing message and replaced by the
            // default text.
            if (message.isNullOrEmpty()|| "null" == message) {
                message = TinsContext.getContext().getString(R.string.g_base_no_msg)
            }
            setMErrorText(message)
            showError()
        }
        // The connectivity check reports back later, so when the device is offline its network
        // message replaces the error text already shown.
        NetworkUtils.isAvailableAsync{
            if (!it){
                loadingLayout?.apply {
                    setMErrorText(TinsContext.getContext().getString(R.string.g_base_str_not_network))
                    showError()
                }
            }
        }

    }
    override fun onDestroy() {
        super.onDestroy()
        // Empties the adapter's data when the fragment is destroyed.
        mAdapter?.clears()
    }
    protected open fun onFailed(msg: String?=null) {
        // Like loadListData, a failure hides the loading overlay and ends the refresh.
        mLoading?.showContent()
        if (isFirstPage()) {
            // A null message becomes empty here, and preFailedView then swaps it for the default
            // text.
            preFailedView(msg ?: "")
            mAdapter?.isUseEmpty = true
        } else {
            // A failed later page ends paging the same way as an empty later page, leaving the
            // rows already loaded in place.
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
        onEndUp()
    }
}
