/*
 * Draws an order-status table cell as text, coloured by the value's own orderStatusTextColor and
 * aligned by its column. measureWidth and draw both work on the orderStatus string and share the
 * config paint: one sizes the text after the content style is applied, the other paints it into
 * the cell rect.
 */
package com.oblarix.sdk.gift_in.sub_page.charge.view

import android.graphics.Canvas
import android.graphics.Rect

import com.oblarix.sdk.gift_in.sub_page.charge.bean.StoreExChangeOrderStatus
import com.oblarix.sdk.library.form.core.TableConfig
import com.oblarix.sdk.library.form.data.CellInfo
import com.oblarix.sdk.library.form.data.column.Column
import com.oblarix.sdk.library.form.data.format.draw.TextDrawFormat
import com.oblarix.sdk.library.form.utils.DrawUtils

class OrderStatusDrawFormat : TextDrawFormat<StoreExChangeOrderStatus>() {

    override fun measureWidth(column: Column<StoreExChangeOrderStatus>?,
                              position: Int,
                              config: TableConfig?): Int {
        val paint = config?.paint
        // The content style is applied to the paint before measuring, so the width is measured
        // with the style's text settings.
        config?.contentStyle?.fillPaint(paint)
        return DrawUtils.getMultiTextWidth(paint, getSplitString(column?.formatData(position)?.orderStatus))
    }

    override fun draw(c: Canvas,
                      rect: Rect,
                      cellInfo: CellInfo<StoreExChangeOrderStatus>?,
                      config: TableConfig?) {
        val paint = config?.paint;
        setTextPaint(config, cellInfo, paint)
        if (paint != null) {
            paint.color = cellInfo?.data?.orderStatusTextColor ?: 0
        }

        // Alignment is changed only when the column defines one; otherwise the paint keeps what
        // setTextPaint set.
        val align = cellInfo?.column?.textAlign
        if (align != null && paint != null) {
            paint.textAlign = align
        }

        drawText(c, cellInfo?.data?.orderStatus, rect, paint)
    }
}
