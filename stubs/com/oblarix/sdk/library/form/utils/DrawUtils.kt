// Stand-in for SmartTable's DrawUtils (not served by any registry): sizes and draws text of
// several lines.
package com.oblarix.sdk.library.form.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

object DrawUtils {

    @JvmStatic
    fun getMultiTextWidth(paint: Paint?, values: Array<String>?): Int {
        paint ?: return 0
        return values?.maxOfOrNull { paint.measureText(it) }?.toInt() ?: 0
    }

    @JvmStatic
    fun getMultiTextHeight(paint: Paint?, values: Array<String>?): Int {
        paint ?: return 0
        return lineHeight(paint) * (values?.size ?: 0)
    }

    /**
     * The lines centred vertically in the rect, placed by the paint's alignment.
     */
    @JvmStatic
    fun drawMultiText(c: Canvas, paint: Paint, rect: Rect, values: Array<String>) {
        val lh = lineHeight(paint)
        val x = when (paint.textAlign) {
            Paint.Align.LEFT -> rect.left.toFloat()
            Paint.Align.RIGHT -> rect.right.toFloat()
            else -> rect.exactCenterX()
        }
        var top = rect.exactCenterY() - lh * values.size / 2f
        val fm = paint.fontMetrics
        for (line in values) {
            c.drawText(line, x, top - fm.ascent, paint)
            top += lh
        }
    }

    private fun lineHeight(paint: Paint): Int {
        val fm = paint.fontMetrics
        return Math.ceil((fm.descent - fm.ascent).toDouble()).toInt()
    }
}
