/*
 * Shows a paged table whose rows are built from StoreExChangeBean results fetched by a POST
 * request carrying a "page" parameter, with pull-to-refresh and load-more. onFirstLoading,
 * doRefresh and doLoadMore each set pageIndex and then call onNetRequest. Its callback routes
 * results to loadListData, or to branches that show an error view or a toast. Page 1 replaces the
 * table rows and later pages append to them. mTable.isSelected is set true whenever the first page
 * shows no rows and false once rows are loaded.
 */
package com.oblarix.sdk.gift_in.sub_page.charge.viewholder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.utils.ToastView
import com.oblarix.core.widgets.SmartTableFrame
import com.oblarix.core.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.core.widgets.loading_layout.LoadingLayout
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.charge.bean.StoreExChangeBean
import com.oblarix.sdk.gift_in.sub_page.charge.bean.StoreExChangeBeanWrapper
import com.oblarix.sdk.gift_in.sub_page.charge.bean.StoreExChangeOrderStatus
import com.oblarix.sdk.gift_in.sub_page.charge.bean.StoreExChangeTab
import com.oblarix.sdk.gift_in.sub_page.charge.view.OrderStatusDrawFormat
import com.oblarix.sdk.library.form.data.CellInfo
import com.oblarix.sdk.library.form.data.column.Column
import com.oblarix.sdk.library.form.data.format.grid.BaseGridFormat
import com.blankj.utilcode.util.SizeUtils
import com.oblarix.sdk.tingle.Tingle

class StoreExChangeV3ViewPanel(
    context: Context,
    mParentView: ViewGroup
) : AbsViewPanel(context, mParentView) {

    /**
     * Receives the response's submitName after each successful response has been handed to
     * loadListData, including when its list is empty; when null, nothing is notified.
     */
    var mApplyOrderText: ((text: String) -> Unit)? = null

    companion object {
        /**
         * First page number; isFirstPage compares pageIndex against it, so paging starts at 1 and
         * not 0.
         */
        const val pageIndexPri = 1
    }

    private var mLoading: LoadingLayout? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var mTable: SmartTableFrame<StoreExChangeTab>? = null

    //是否没有数据
    private var isEmpty = false
    /**
     * The page sent with the next request; load-more raises it before the call and a failed or
     * cancelled load-more lowers it again.
     */
    private var pageIndex = pageIndexPri
    /**
     * Shared by every status-cell draw in drawContentGrid, which overwrites it on each call.
     */
    var mRect = Rect()

    /**
     * Gate for onFirstLoading: cleared when it starts a request and set again by
     * resetFirstLoading.
     */
    private var isFirstLoading: Boolean = true

    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        refreshLayout = mContentView?.findViewById(R.id.refreshLayout)
        mTable = mContentView?.findViewById(R.id.mTable)
        // Only the loading and empty layouts are set here; the error view's text is filled in by
        // the failure and cancel branches.
        mLoading?.setLoading(R.layout.tingle_store_ex_change_v3_content_view_holder_loading)
        mLoading?.setEmpty(R.layout.tingle_store_ex_change_v3_content_view_holder_empty)

        // Starts in the same selected state used for an empty, failed or cancelled first page.
        mTable?.isSelected = true

        initTable()
        initRefresh()

        //如果不设置，使用默认的
        refreshLayout?.setRefreshHeader(ClassicsHeader(mContext))
        refreshLayout?.setRefreshFooter(ClassicsFooter(mContext))
        // onFirstLoading disables both gestures, and only a non-empty first page in loadListData
        // turns them back on, so an empty or failed first load leaves them off.
        refreshLayout?.setOnRefreshListener { doRefresh() }
        refreshLayout?.setOnLoadMoreListener { doLoadMore() }
    }

    /**
     * 上拉刷新新，加载更多数据
     */
    private fun doLoadMore() {
        // The loading view also covers appends; loadListData or the failure and cancel branches
        // switch back to content.
        mLoading?.showLoading()
        // Example: after page 1 this sends page 2; if that fails pageIndex returns to 1.
        pageIndex++
        //加载更多数据
        onNetRequest()
    }

    private fun doRefresh() {
        // Keeps the selected flag matching whether the last result was empty while the reload
        // runs.
        mTable?.isSelected = isEmpty
        mLoading?.showLoading()
        // Back to page 1 so loadListData replaces the rows instead of appending.
        this.pageIndex = pageIndexPri
        //加载数据
        onNetRequest()
    }


    private fun initTable() {
        mTable?.let {
            // Called for each column so its title comes from StoreExChangeTab and the status
            // column gets its own drawing.
            it.setColumnsHandler { column, _ ->
                handleColumn(column)
            }
            it.setViewSizeChange { _, _ ->
            }
            it.setTableInitExtra { config ->
                config.config?.apply {
                    isFixedXSequence = true
                    // 状态列（id 为 5）顶部画一条分隔线，不显示其它横线
                    tableGridFormat = object : BaseGridFormat() {
                        override fun drawContentGrid(canvas: Canvas?, col: Int, row: Int, rect: Rect?, cellInfo: CellInfo<*>?, paint: Paint?) {
                            if (cellInfo != null && cellInfo.column != null && cellInfo.column.id == 5 && (rect?.top ?: 0) >= 0) {
                                // Rect.set(left, top, right, bottom): only left, top and right
                                // feed drawLine. Example: a cell with top 120 and right 300 gets a
                                // line from (0,120) to (300,120).
                                mRect[0, rect?.top ?: 0, rect?.right ?: 0] = (rect?.top ?: 0) + SizeUtils.dp2px(1f)
                                paint?.color = ContextCompat.getColor(mContext, R.color.tingle_cs_line)
                                paint?.style = Paint.Style.FILL
                                // With no paint nothing is drawn.
                                if (paint != null) {
                                    canvas?.drawLine(mRect.left * 1.0f, mRect.top * 1.0f, mRect.right * 1.0f, mRect.top * 1.0f, paint)
                                }
                            }
                        }

                        override fun isShowHorizontalLine(col: Int, row: Int, cellInfo: CellInfo<*>?): Boolean {
                            return false
                        }
                    }
                }
            }
        }
    }

    private fun initRefresh() {
    }

    private fun handleColumn(column: Column<StoreExChangeOrderStatus>?) {
        // A null column is skipped by the safe call, and the null check below keeps it from being
        // used.
        column?.setColumnName(StoreExChangeTab.getColumnTitle(column.id))

        if (column != null && column.id == 5) {
            // The grid format in initTable also keys on id 5, so both must change together if the
            // status column's id moves.
            column.drawFormat = OrderStatusDrawFormat()
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
            height = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_store_exchange_v3_content_view_holder
    }


    /**
     * 是否是第一页
     */
    private fun isFirstPage(): Boolean {
        // True after a refresh or first load, and also after a failed page-2 load has stepped
        // pageIndex back to 1.
        return this.pageIndex == pageIndexPri
    }

    /**
     * 加载数据
     *
     * @param list
     */
    private fun loadListData(list: List<StoreExChangeBean>?) {
        // Clears the loading view before branching; onEmpty may then replace it with the empty
        // view.
        mLoading?.showContent()
        //处理结果集数据
        if (list == null || list.isEmpty()) {
            onEmpty()
            isEmpty = true
            return
        }

        // Page 1 converts every bean and replaces all rows, then ends the refresh and re-enables
        // both gestures.
        if (isFirstPage()) {
            val tabs: MutableList<StoreExChangeTab> = mutableListOf()
            for (bean in list) {
                tabs.add(StoreExChangeTab.create(bean))
            }
            mTable?.upTableData(tabs)

            refreshLayout?.finishRefresh()
            refreshLayout?.setEnableLoadMore(true)
            refreshLayout?.setEnableRefresh(true)
            isEmpty = false
            mTable?.isSelected = false
        } else {
            val tabs: MutableList<StoreExChangeTab> = mutableListOf()
            for (bean in list) {
                tabs.add(StoreExChangeTab.create(bean))
            }
            //添加数据
            mTable?.addTableData(tabs, true)
            mTable?.isSelected = false
            refreshLayout?.finishLoadMore()
        }
    }

    /**
     * 如果是返回的数据空，需要进行处理
     */
    private fun onEmpty() {
        // An empty later page does not lower pageIndex, so the next load-more asks for the page
        // after it; for example, an empty page 3 leads to a request for page 4.
        if (isFirstPage()) {
            mTable?.isSelected = true
            mLoading?.emptyText = Tingle.getContext().getString(R.string.tingle_july_no_msg)
            mLoading?.showEmpty()
            refreshLayout?.finishRefresh()
        } else {
            refreshLayout?.finishLoadMore(false)
        }
    }

    /**
     * 远程请求数据
     *
     */
    private fun onNetRequest() {
        // The response callback calls resetFirstLoading before handling the result, so any
        // finished, failed or cancelled request lets onFirstLoading run again.
        HttpHelper.newInstance()
            .url("/transferPayList")
            .addParam("page", pageIndex)
            .post(mClazz = ClazzParse(StoreExChangeBeanWrapper::class.java))
            { call ->
                resetFirstLoading()

                // This result is handled as an empty list, so onEmpty decides between the empty
                // view and ending load-more.
                call.successRaw {
                    loadListData(emptyList())
                }

                call.success {
                    // A null list is handled the same as an empty one.
                    loadListData(it.list)
                    mApplyOrderText?.invoke(it.submitName)
                }

                call.failure {
                    // On the first page the error view replaces the content. On later pages only a
                    // toast is shown, so loaded rows stay visible, and the page is asked for again
                    // by the next load-more.
                    if (isFirstPage()) {
                        mLoading?.mErrorText = it.msg
                        mLoading?.showError()
                        mTable?.isSelected = true
                        refreshLayout?.finishRefresh(false)
                    } else {
                        ToastView.toastInfo(Tingle.getContext(), it.msg)
                        mLoading?.showContent()
                        refreshLayout?.finishLoadMore(false)
                        pageIndex--
                    }
                }
                // Mirrors the failure branch, but uses the no-network string instead of the server
                // message.
                call.cancel {
                    if (isFirstPage()) {
                        mTable?.isSelected = true
                        mLoading?.mErrorText = Tingle.getContext().getString(R.string.tingle_str_not_network)
                        mLoading?.showError()
                        refreshLayout?.finishRefresh(false)
                    } else {
                        ToastView.toastInfo(Tingle.getContext(), Tingle.getContext().getString(R.string.tingle_str_not_network))
                        mLoading?.showContent()
                        refreshLayout?.finishLoadMore(false)
                        pageIndex--
                    }
                }
            }
    }


    fun onFirstLoading() {
        // This allows one initial load until resetFirstLoading re-arms it.
        if (!isFirstLoading) {
            return
        }
        // Cleared before the request, so calls made while the request is pending return early.
        isFirstLoading = false
        mLoading?.showLoading()
        this.pageIndex = pageIndexPri
        // Gestures stay off until loadListData gets a non-empty first page.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableRefresh(false)
        //加载数据
        onNetRequest()
    }

    fun resetFirstLoading() {
        // Called at the start of every response callback, before success, failure or cancel is
        // handled.
        isFirstLoading = true
    }
}
