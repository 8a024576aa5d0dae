// Stand-in for SmartTable's FontStyle (not served by any registry): text size (px), colour and
// weight of titles or cells.
package com.oblarix.sdk.library.form.data.style

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint

class FontStyle {

    private var textSize = (Resources.getSystem().displayMetrics.scaledDensity * 13).toInt()
    private var textColor = Color.DKGRAY
    private var isBold = false

    fun setTextSize(textSize: Int): FontStyle {
        this.textSize = textSize
        return this
    }

    fun setTextColor(textColor: Int): FontStyle {
        this.textColor = textColor
        return this
    }

    fun setIsBold(isBold: Boolean): FontStyle {
        this.isBold = isBold
        return this
    }

    fun fillPaint(paint: Paint?) {
        paint ?: return
        paint.style = Paint.Style.FILL
        paint.textSize = textSize.toFloat()
        paint.color = textColor
        paint.isFakeBoldText = isBold
        paint.textAlign = Paint.Align.CENTER
    }
}
