// Stand-in for SmartTable's BaseGridFormat (not served by any registry): draws the lines around
// the title and content cells, with the paint set from the grid styles.
package com.oblarix.sdk.library.form.data.format.grid

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.oblarix.sdk.library.form.data.CellInfo

open class BaseGridFormat {

    open fun drawColumnTitleGrid(canvas: Canvas, rect: Rect, col: Int, paint: Paint) {
        canvas.drawRect(rect, paint)
    }

    /**
     * The right edge of each cell, and its bottom edge where isShowHorizontalLine allows.
     */
    open fun drawContentGrid(canvas: Canvas?, col: Int, row: Int, rect: Rect?, cellInfo: CellInfo<*>?, paint: Paint?) {
        if (canvas == null || rect == null || paint == null) return
        val r = rect.right.toFloat()
        val b = rect.bottom.toFloat()
        canvas.drawLine(r, rect.top.toFloat(), r, b, paint)
        if (isShowHorizontalLine(col, row, cellInfo)) {
            canvas.drawLine(rect.left.toFloat(), b, r, b, paint)
        }
    }

    open fun isShowHorizontalLine(col: Int, row: Int, cellInfo: CellInfo<*>?): Boolean = true
}
