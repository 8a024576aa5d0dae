// Stand-in for SmartTable's TextDrawFormat (not served by any registry): measures and draws a
// cell's text (one or more lines) in the content style.
package com.oblarix.sdk.library.form.data.format.draw

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.oblarix.sdk.library.form.core.TableConfig
import com.oblarix.sdk.library.form.data.CellInfo
import com.oblarix.sdk.library.form.data.column.Column
import com.oblarix.sdk.library.form.utils.DrawUtils

open class TextDrawFormat<T> {

    open fun measureWidth(column: Column<T>?, position: Int, config: TableConfig?): Int {
        val paint = config?.paint
        config?.contentStyle?.fillPaint(paint)
        return DrawUtils.getMultiTextWidth(paint, getSplitString(column?.getDataFormat(position)))
    }

    open fun measureHeight(column: Column<T>?, position: Int, config: TableConfig?): Int {
        val paint = config?.paint
        config?.contentStyle?.fillPaint(paint)
        return DrawUtils.getMultiTextHeight(paint, getSplitString(column?.getDataFormat(position)))
    }

    open fun draw(c: Canvas, rect: Rect, cellInfo: CellInfo<T>?, config: TableConfig?) {
        val paint = config?.paint
        setTextPaint(config, cellInfo, paint)
        val align = cellInfo?.column?.textAlign
        if (align != null && paint != null) paint.textAlign = align
        drawText(c, cellInfo?.value, rect, paint)
    }

    /**
     * This stub ignores cellInfo and applies only the content style, whereas SmartTable also takes
     * the text colour from the content cell background format and scales the size by zoom.
     */
    protected fun setTextPaint(config: TableConfig?, cellInfo: CellInfo<T>?, paint: Paint?) {
        config?.contentStyle?.fillPaint(paint)
    }

    protected fun drawText(c: Canvas, value: String?, rect: Rect, paint: Paint?) {
        paint ?: return
        DrawUtils.drawMultiText(c, paint, rect, getSplitString(value))
    }

    protected fun getSplitString(value: String?): Array<String> = (value ?: "").split("\n").toTypedArray()
}
