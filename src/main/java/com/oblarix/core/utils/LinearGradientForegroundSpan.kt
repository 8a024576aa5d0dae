package com.oblarix.core.utils

import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

/**
 * Colours the text with a vertical gradient from startColor (top) to endColor over lineHeight
 * pixels.
 */
class LinearGradientForegroundSpan(
    private val startColor: Int,
    private val endColor: Int,
    private val lineHeight: Int
) : CharacterStyle(), UpdateAppearance {

    private val mShader = LinearGradient(
        0f, 0f, 0f, lineHeight.toFloat(),
        startColor, endColor, Shader.TileMode.REPEAT
    )

    override fun updateDrawState(tp: TextPaint) {
        tp.color = startColor
        tp.shader = mShader
    }
}
