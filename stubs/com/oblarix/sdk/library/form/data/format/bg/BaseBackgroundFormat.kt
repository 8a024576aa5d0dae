// Stand-in for SmartTable's BaseBackgroundFormat (not served by any registry): fills a cell's
// background with one colour.
package com.oblarix.sdk.library.form.data.format.bg

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

open class BaseBackgroundFormat(private val backgroundColor: Int) {

    open fun drawBackground(canvas: Canvas, rect: Rect, paint: Paint) {
        if (backgroundColor == Color.TRANSPARENT) return
        paint.style = Paint.Style.FILL
        paint.color = backgroundColor
        canvas.drawRect(rect, paint)
    }
}
