// Stand-in for SmartTable's SmartTable view (not served by any registry): takes its columns from
// the @SmartColumn fields of the row class, measures every column title and cell, and draws the
// column titles and rows with their grid; reports its content size to setViewSizeChange. It draws
// no table title, sequence row or row numbers: its one user (SmartTableFrame) turns them off, and
// TableConfig only stores those flags.
package com.oblarix.sdk.library.form.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.oblarix.sdk.library.form.annotation.SmartColumn
import com.oblarix.sdk.library.form.data.CellInfo
import com.oblarix.sdk.library.form.data.column.Column
import com.oblarix.sdk.library.form.data.table.PageTableData
import com.oblarix.sdk.library.form.utils.DrawUtils
import java.lang.reflect.Modifier
import com.oblarix.sdk.library.form.annotation.SmartTable as TableName

class SmartTable<T> @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Sees each column as it is made from the row class, with its field name, to rename it or
     * give it a draw format.
     */
    fun interface ColumnsHandler {
        fun onIntercept(column: Column<Nothing>?, fieldName: String)
    }

    val config = TableConfig()
    var tableData: PageTableData<T>? = null
        private set

    private var columnsHandler: ColumnsHandler? = null
    private var viewSizeChange: ((w: Int, h: Int) -> Unit)? = null
    private var rowHeights = IntArray(0)
    private var titleHeight = 0
    private var contentWidth = 0
    private var contentHeight = 0
    private val rect = Rect()
    /** A cell's rect less the horizontal padding, set for each cell drawn. */
    private val inner = Rect()

    fun setColumnsHandler(handler: ColumnsHandler?) {
        columnsHandler = handler
    }

    fun setViewSizeChange(listener: ((w: Int, h: Int) -> Unit)?) {
        viewSizeChange = listener
    }

    fun setData(list: List<T>): PageTableData<T>? {
        val first = list.firstOrNull()
        if (first == null) {
            tableData = null
        } else {
            val cls = first.javaClass
            val name = cls.getAnnotation(TableName::class.java)?.name?.takeIf { it.isNotEmpty() } ?: cls.simpleName
            tableData = PageTableData(name, list.toMutableList(), columnsOf(cls))
        }
        notifyDataChanged()
        return tableData
    }

    /**
     * Adds rows after the current ones (isFoot) or before them.
     */
    fun addData(list: List<T>, isFoot: Boolean) {
        val data = tableData ?: run {
            setData(list)
            return
        }
        if (isFoot) data.rows.addAll(list) else data.rows.addAll(0, list)
        notifyDataChanged()
    }

    fun notifyDataChanged() {
        tableData?.fillColumns()
        requestLayout()
        invalidate()
    }

    private fun columnsOf(cls: Class<*>): List<Column<Any?>> {
        val fields = cls.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
        fields.forEach { it.isAccessible = true }
        val marked = fields.filter { it.getAnnotation(SmartColumn::class.java) != null }
        val columns = if (marked.isNotEmpty()) {
            marked.map { f ->
                val a = f.getAnnotation(SmartColumn::class.java)!!
                Column<Any?>(a.id, f.name, a.name.ifEmpty { f.name }, f)
            }.sortedBy { it.id }
        } else {
            fields.mapIndexed { i, f -> Column<Any?>(i + 1, f.name, f.name, f) }
        }
        columns.forEach { column ->
            @Suppress("UNCHECKED_CAST")
            columnsHandler?.onIntercept(column as Column<Nothing>, column.fieldName)
        }
        return columns
    }

    private fun measureTable() {
        val data = tableData
        val paint = config.paint
        val columns = data?.columns ?: emptyList()
        val rows = data?.rows?.size ?: 0
        config.columnTitleStyle.fillPaint(paint)
        val titleTextHeight = DrawUtils.getMultiTextHeight(paint, arrayOf(""))
        titleHeight = if (columns.isEmpty()) 0 else titleTextHeight + 2 * config.columnTitleVerticalPadding
        columns.forEach {
            it.computeWidth = DrawUtils.getMultiTextWidth(paint, arrayOf(it.getColumnName())) + 2 * config.columnTitleHorizontalPadding
        }
        config.contentStyle.fillPaint(paint)
        rowHeights = IntArray(rows) { row ->
            var h = 0
            columns.forEach { column ->
                val w = column.drawFormat.measureWidth(column, row, config) + 2 * config.horizontalPadding
                if (w > column.computeWidth) column.computeWidth = w
                h = maxOf(h, column.drawFormat.measureHeight(column, row, config))
            }
            h + 2 * config.verticalPadding
        }
        var width = columns.sumOf { it.computeWidth }
        if (width < config.minTableWidth && columns.isNotEmpty()) {
            val extra = config.minTableWidth - width
            columns.forEachIndexed { i, c -> c.computeWidth += extra / columns.size + if (i < extra % columns.size) 1 else 0 }
            width = config.minTableWidth
        }
        contentWidth = width
        contentHeight = titleHeight + rowHeights.sum()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val oldW = contentWidth
        val oldH = contentHeight
        measureTable()
        setMeasuredDimension(
            resolveSize(contentWidth, widthMeasureSpec),
            resolveSize(contentHeight, heightMeasureSpec)
        )
        if (oldW != contentWidth || oldH != contentHeight) {
            val w = contentWidth
            val h = contentHeight
            post { viewSizeChange?.invoke(w, h) }
        }
    }

    /**
     * This stub draws from a fixed origin at scale 1 and handles no touch, whereas SmartTable lets
     * the user scroll and zoom the table.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = tableData ?: return
        val paint = config.paint
        val columns = data.columns
        var top = 0
        var left = 0
        columns.forEachIndexed { i, c ->
            rect.set(left, top, left + c.computeWidth, top + titleHeight)
            config.columnTitleBackground?.drawBackground(canvas, rect, paint)
            config.columnTitleStyle.fillPaint(paint)
            DrawUtils.drawMultiText(canvas, paint, rect, arrayOf(c.getColumnName()))
            config.columnTitleGridStyle.fillPaint(paint)
            config.tableGridFormat.drawColumnTitleGrid(canvas, rect, i, paint)
            left += c.computeWidth
        }
        top += titleHeight
        rowHeights.forEachIndexed { row, h ->
            left = 0
            columns.forEachIndexed { col, c ->
                rect.set(left, top, left + c.computeWidth, top + h)
                val cell = CellInfo(c.formatData(row), c.getDataFormat(row), c, row, col)
                inner.set(rect.left + config.horizontalPadding, rect.top, rect.right - config.horizontalPadding, rect.bottom)
                c.drawFormat.draw(canvas, inner, cell, config)
                config.contentGridStyle.fillPaint(paint)
                config.tableGridFormat.drawContentGrid(canvas, col, row, rect, cell, paint)
                left += c.computeWidth
            }
            top += h
        }
    }
}
