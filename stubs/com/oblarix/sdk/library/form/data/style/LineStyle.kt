// Stand-in for SmartTable's LineStyle (not served by any registry): width (px) and colour of the
// grid lines.
package com.oblarix.sdk.library.form.data.style

import android.graphics.Paint

class LineStyle(private val width: Float, private val color: Int) {

    fun fillPaint(paint: Paint?) {
        paint ?: return
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = width
        paint.color = color
    }
}
