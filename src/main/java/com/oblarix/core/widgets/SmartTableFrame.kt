/*
 * Hosts a SmartTable inside an inflated layout and gives it a flat look: white 12sp text, 5dp
 * padding, and transparent grid lines and title background. Callers install hooks through the
 * setters. The table's column and size callbacks are wired to those hooks during init, but read
 * them only when they fire, so hooks set later still take effect. Rows go in through upTableData,
 * which runs the extra-init hook and then replaces the data, or through addTableData, which
 * merges. The container's height follows the table's reported size, and the table's minimum width
 * follows the measured width.
 */
package com.oblarix.core.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import com.oblarix.sdk.R
import com.oblarix.sdk.library.form.core.SmartTable
import com.oblarix.sdk.library.form.data.format.bg.BaseBackgroundFormat
import com.oblarix.sdk.library.form.data.style.FontStyle
import com.oblarix.sdk.library.form.data.style.LineStyle
import com.oblarix.sdk.library.form.data.table.PageTableData
import com.blankj.utilcode.util.SizeUtils

class SmartTableFrame<T> @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Looked up from the inflated layout, so that layout must contain views with the ids table and
     * mTabLay for init to complete.
     */
    private val mTable: SmartTable<T>

    private val mTabLay: FrameLayout

    private var mColumnsHandler: SmartTable.ColumnsHandler? = null

    private var mViewSizeChange: ((w: Int, h: Int) -> Unit)? = null

    private var mTableInitExtra: ((table: SmartTable<T>) -> Unit)? = null

    private var mTableData: PageTableData<T>? = null

    private val mTableLs: MutableList<T> = mutableListOf()

    private var mTableSetData: ((table: SmartTable<T>, list: List<T>) -> PageTableData<T>)? = null

    /**
     * The layout must be inflated before the lookups, and initTable needs mTable assigned, so
     * these steps must run in this order.
     */
    init {
        inflate(context, R.layout.tins_core_tins_smart_table_frame, this)
        mTable = findViewById(R.id.table)
        mTabLay = findViewById(R.id.mTabLay)
        initTable()
    }

    private fun initTable() {
        mTable.config?.showTableTitle = false
        mTable.config?.showXSequence = false
        mTable.config?.showYSequence = false
        mTable.config?.columnTitleVerticalPadding = SizeUtils.dp2px(5f)
        mTable.config?.columnTitleHorizontalPadding = SizeUtils.dp2px(5f)
        mTable.config?.verticalPadding = SizeUtils.dp2px(5f)
        mTable.config?.horizontalPadding = SizeUtils.dp2px(5f)
        mTable.config?.columnTitleStyle = FontStyle().setTextSize(SizeUtils.sp2px(12f)).setTextColor(Color.WHITE).setIsBold(true)
        mTable.config?.contentStyle = FontStyle().setTextSize(SizeUtils.sp2px(12f)).setTextColor(Color.WHITE)
        mTable.config?.contentGridStyle = LineStyle(0f, Color.TRANSPARENT)
        mTable.config?.columnTitleGridStyle = LineStyle(0f, Color.TRANSPARENT)
        mTable.config?.columnTitleBackground = BaseBackgroundFormat(Color.TRANSPARENT)
        // The lambda reads mColumnsHandler only when it fires, so a handler set after construction
        // is used; with none set, it yields null.
        mTable.setColumnsHandler { column, s ->
            mColumnsHandler?.onIntercept(column,s)
        }
        // A caller-supplied size hook replaces the default behavior entirely; without one, the
        // container can only grow, never shrink.
        mTable.setViewSizeChange { w, h ->
            when {
                mViewSizeChange != null -> {
                    mViewSizeChange?.invoke(w, h)
                }
                // A WRAP_CONTENT or MATCH_PARENT height is negative, so it always counts as
                // smaller than h. For example, a height of 300 and a reported h of 420 give
                // newHeight = 420 plus 10dp in pixels, applied to both mTabLay and this frame.
                mTabLay.layoutParams.height < h -> {
                    val newHeight = h + SizeUtils.dp2px(10f)
                    val tableParams = mTabLay.layoutParams
                    tableParams.height = newHeight
                    mTabLay.layoutParams = tableParams

                    val frameParams = layoutParams
                    frameParams.height = newHeight
                    layoutParams = frameParams

                    // Redraws the table so it lays out against the enlarged container.
                    mTable.notifyDataChanged()
                }
            }
        }
    }

    /**
     * 合并数据 到 table
     **/
    fun addTableData(mLs: List<T>, isFoot: Boolean) {
        // isFoot is passed straight to SmartTable.addData, which decides where the merged rows go.
        mTable.addData(mLs, isFoot)
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w = MeasureSpec.getSize(widthMeasureSpec)
        // minTableWidth is only ever raised, so the table fills at least the available width. For
        // example, 0 against a 1080px spec becomes 1080 and triggers one redraw; a later spec of
        // 1080 or less changes nothing.
        if ((mTable.config?.minTableWidth ?: 0) < w) {
            mTable.config?.apply {
                minTableWidth = w
            }

            mTable.notifyDataChanged()
        }
    }

    fun setColumnsHandler(mColumnsHandler: SmartTable.ColumnsHandler?) {
        this.mColumnsHandler = mColumnsHandler
    }

    /**
     * 处理table 渲染之前的额外参数
     **/
    fun setTableInitExtra(mTableInitExtra: ((table: SmartTable<T>) -> Unit)?) {
        this.mTableInitExtra = mTableInitExtra
    }

    /**
     * 设置table 数据
     **/
    fun setTableSetData(mTableSetData: ((table: SmartTable<T>, list: List<T>) -> PageTableData<T>)?) {
        this.mTableSetData = mTableSetData
    }

    fun setViewSizeChange(mViewSizeChange: ((w: Int, h: Int) -> Unit)?) {
        this.mViewSizeChange = mViewSizeChange
    }

    /**
     * The extra hook runs on every call, before the new list replaces the table's rows.
     */
    fun upTableData(mLs: List<T>) {
        // 处理table 渲染之前的额外参数
        mTableInitExtra?.invoke(mTable)
        mTable.setData(mLs)
    }
}
