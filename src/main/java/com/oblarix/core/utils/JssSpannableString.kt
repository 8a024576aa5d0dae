/*
 * Builds styled text as a SpannableStringBuilder through a chained, two-step API. A selector (all,
 * first, last, between, range, ranges) replaces the list of target ranges, and every styling call
 * then adds one new span per listed range and returns the same object. The list starts as the
 * whole text, so styling before any selector affects everything. A selection stays active across
 * styling calls until the next selector. Ranges are start-inclusive, end-exclusive offsets into
 * the text as it stood at selection time, and spans are only ever added, never removed.
 */
package com.oblarix.core.utils

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.BulletSpan
import android.text.style.ClickableSpan
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.MaskFilterSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

class JssSpannableString(private val context: Context, text: String) : SpannableStringBuilder(text) {
    /**
     * Target ranges as (start, end-exclusive) pairs. Every styling method loops over this list,
     * and each selector clears and refills it.
     */
    private val rangeList = mutableListOf(Pair(0, text.length))
    /**
     * Last resolved background color, written by backgroundColor.
     */
    private var textBackgroundColor = 0
    /**
     * Last applied foreground color, written by textColor and textColor2.
     */
    private var textColor = 0
    /**
     * Exclusive at both ends, so text later inserted at a span's edge does not pick up its style.
     */
    private val spanMode = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE

    override fun get(i: Int): Char {
        return super.get(i)
    }

    override val length: Int
        get() = super.length

    /*
     * 自定义部分
     * */
    fun all(target: String): JssSpannableString {
        // Clears the selection and adds one range per occurrence found by indexesOf, overlapping
        // ones included. No match leaves the list empty, so later styling does nothing.
        this.rangeList.clear()
        val s: String = this.toString()
        this.indexesOf(s, target).forEach { i ->
            val range: Pair<Int, Int> = Pair(i, i + target.length)
            this.rangeList.add(range)
        }
        return this
    }

    fun between(startText: String, endText: String): JssSpannableString {
        this.rangeList.clear()
        // This skips one character after startText and one before endText, so it expects a
        // separator on each side. For "a[ b ]c" with "[" and "]", start is 1+1+1 = 3 and end is
        // 5-1 = 4, covering "b". A missing marker, or nothing between the separators, leaves the
        // list empty, as all does for no match.
        val range: Pair<Int, Int> = Pair(toString().indexOf(startText) + startText.length + 1, toString().lastIndexOf(endText) - 1)
        if (toString().indexOf(startText) >= 0 && range.first <= range.second) this.rangeList.add(range)
        return this
    }

    /**
     * Marks only the earliest match, end exclusive: "hello" with "l" gives (2, 3).
     */
    fun first(target: String): JssSpannableString {
        this.rangeList.clear()
        val i: Int = toString().indexOf(target)
        val range: Pair<Int, Int> = Pair(i, i + target.length)
        // No match leaves the list empty, as in all.
        if (i >= 0) this.rangeList.add(range)
        return this
    }

    /**
     * Marks only the latest match: "abab" with "ab" gives (2, 4).
     */
    fun last(target: String): JssSpannableString {
        this.rangeList.clear()
        val i: Int = toString().lastIndexOf(target)
        val range: Pair<Int, Int> = Pair(i, i + target.length)
        if (i >= 0) this.rangeList.add(range)
        return this
    }

    /**
     * Takes an inclusive end and stores it as exclusive: range(2, 4) becomes (2, 5), three
     * characters. Nothing is checked here; out-of-bounds offsets fail only when a style is
     * applied, in setSpan.
     */
    fun range(from: Int, to: Int): JssSpannableString {
        this.rangeList.clear()
        val range: Pair<Int, Int> = Pair(from, to + 1)
        this.rangeList.add(range)
        return this
    }

    /**
     * Copies the given pairs as they are, so unlike range their ends must already be exclusive.
     * Later changes to the caller's list do not affect the selection.
     */
    fun ranges(ranges: MutableList<Pair<Int, Int>>): JssSpannableString {
        this.rangeList.clear()
        this.rangeList.addAll(ranges)
        return this
    }

    /**
     * An ImageSpan draws the image in place of the characters it covers, aligned to the text
     * baseline.
     */
    fun addImg(drawableId: Int): JssSpannableString {
        this.rangeList.forEach { range ->
            this.setSpan(
                ImageSpan(this.context, drawableId, DynamicDrawableSpan.ALIGN_BASELINE),
                range.first, range.second, this.spanMode
            )
        }
        return this
    }

    fun addImg(drawable: Drawable): JssSpannableString {
        this.rangeList.forEach { range ->
            this.setSpan(
                ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE),
                range.first, range.second, this.spanMode
            )
        }
        return this
    }

    /**
     * A fresh drawable is loaded for each range and sized to size by size pixels. If the resource
     * resolves to null, that range is skipped.
     */
    fun addImgCenter(drawableId: Int, size: Int): JssSpannableString {
        this.rangeList.forEach { range ->
            val drawable: Drawable? = ContextCompat.getDrawable(this.context, drawableId)
            drawable?.let {
                it.setBounds(0, 0, size, size)
                this.setSpan(
                    CenterAlignImageSpan(it),
                    range.first, range.second, this.spanMode
                )
            }

        }
        return this
    }

    /**
     * The one drawable is shared by every range and keeps whatever bounds it already has.
     */
    fun addImgCenter(drawable: Drawable): JssSpannableString {
        this.rangeList.forEach { range ->
            this.setSpan(
                CenterAlignImageSpan(drawable),
                range.first, range.second, this.spanMode
            )
        }
        return this
    }

    /**
     * Sets the shared drawable's bounds on each pass, always to the same size.
     */
    fun addImgCenter(drawable: Drawable, size: Int): JssSpannableString {
        this.rangeList.forEach { range ->
            drawable.setBounds(0, 0, size, size)
            this.setSpan(
                CenterAlignImageSpan(drawable),
                range.first, range.second, this.spanMode
            )
        }
        return this
    }

    /*
     * Text interface
     */
    fun font(font: String): JssSpannableString {
        this.rangeList.forEach { range ->
            this.setSpan(
                TypefaceSpan(font),
                range.first, range.second, this.spanMode
            )
        }
        return this
    }

    /**
     * colorRes is a color resource id, resolved once through the context before any span is set.
     */
    fun textColor(colorRes: Int): JssSpannableString {
        this.textColor = ContextCompat.getColor(context, colorRes)
        this.rangeList.forEach { range ->
            this.setSpan(
                ForegroundColorSpan(this.textColor),
                range.first, range.second, this.spanMode
            )
        }
        return this
    }

    /**
     * Takes a ready color int, such as Color.RED, instead of a resource id.
     */
    fun textColor2(colorText: Int): JssSpannableString {
        this.textColor = colorText
        this.rangeList.forEach { range ->
            this.setSpan(
                ForegroundColorSpan(this.textColor),
                range.first, range.second, this.spanMode
            )
        }
        return this
    }

    /**
     * Each range gets its own LinearGradientForegroundSpan built from the two colors and
     * lineHeight.
     */
    fun textLinerColor(colorStartText: Int, colorEndText: Int, lineHeight: Int): JssSpannableString {
        this.rangeList.forEach { range ->
            this.setSpan(
                LinearGradientForegroundSpan(colorStartText, colorEndText, lineHeight),
                range.first, range.second, this.spanMode
            )
        }
        return this
    }

    fun backgroundColor(colorRes: Int): JssSpannableString {
        this.textBackgroundColor = ContextCompat.getColor(context, colorRes)
        this.rangeList.forEach { range ->
            this.setSpan(
                BackgroundColorSpan(this.textBackgroundColor),
                range.first, range.second, this.spanMode
            )
        }
        return this
    }

    /**
     * A null colorRes resolves to transparent, so the bullet is invisible but its gap width
     * remains.
     */
    fun bullet(gapWidth: Int, colorRes: Int?): JssSpannableString {
        val color: Int = if (colorRes != null) {
            ContextCompat.getColor(context, colorRes)
        } else {
            ContextCompat.getColor(context, android.R.color.transparent)
        }
        this.rangeList.forEach { range ->
            this.setSpan(
                BulletSpan(gapWidth, color),
                range.first, range.second, this.spanMode
            )
        }
        return this
    }

    /**
     * Each range gets its own ClickableSpan calling the same listener, drawn in colorRes with no
     * underline or shadow. The TextView is only configured here; the caller still has to set the
     * text on it.
     */
    fun onClick(textView: TextView, colorRes: Int, onTextClickListener: () -> Unit): JssSpannableString {
        this.rangeList.forEach { range ->
            this.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onTextClickListener()
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(context, colorRes)
                    ds.isUnderlineText = false
                    ds.clearShadowLayer()
                }
            }, range.first, range.second, this.spanMode)
        }
        // A transparent highlight hides the selection background that would otherwise flash on
        // tap.
        textView.highlightColor = Color.TRANSPARENT
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        textView.movementMethod = LinkMovementMethod.getInstance()
        return this
    }

    /**
     * Blurs the selected glyphs with a normal-style BlurMaskFilter; radius defaults to 16.
     */
    fun blurMask(radius: Float = 16f): JssSpannableString {
        this.rangeList.forEach { range ->
            this.setSpan(
                MaskFilterSpan(BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)), range.first, range.second, this.spanMode
            )
        }
        return this
    }

    /*
     * TextStyle interface
     */
    fun bold(): JssSpannableString {
        this.rangeList.forEach { range ->
            this.setSpan(StyleSpan(Typeface.BOLD), range.first, range.second, this.spanMode)
        }
        return this
    }

    fun italic(): JssSpannableString {
        this.rangeList.forEach { range ->
            this.setSpan(StyleSpan(Typeface.ITALIC), range.first, range.second, this.spanMode)
        }
        return this
    }

    fun bold_italic(): JssSpannableString {
        this.rangeList.forEach { range ->
            this.setSpan(StyleSpan(Typeface.BOLD_ITALIC), range.first, range.second, this.spanMode)
        }
        return this
    }

    /**
     * Styles are added, not replaced, so normal() does not undo an earlier bold() or italic() on
     * the same range.
     */
    fun normal(): JssSpannableString {
        this.rangeList.forEach { range ->
            this.setSpan(StyleSpan(Typeface.NORMAL), range.first, range.second, this.spanMode)
        }
        return this
    }

    /*
     * TextOther interface
     */
    fun underline(): JssSpannableString {
        this.rangeList.forEach { range ->
            this.setSpan(UnderlineSpan(), range.first, range.second, this.spanMode)
        }
        return this
    }

    fun subscript(): JssSpannableString {
        this.rangeList.forEach { range ->
            this.setSpan(SubscriptSpan(), range.first, range.second, this.spanMode)
        }
        return this
    }

    fun superscript(): JssSpannableString {
        this.rangeList.forEach { range ->
            this.setSpan(SuperscriptSpan(), range.first, range.second, this.spanMode)
        }
        return this
    }

    fun strikethrough(): JssSpannableString {
        this.rangeList.forEach { range ->
            this.setSpan(StrikethroughSpan(), range.first, range.second, this.spanMode)
        }
        return this
    }

    /**
     * proportion scales relative to the surrounding text: 1.5f draws at 150%.
     */
    fun scaleSize(proportion: Float): JssSpannableString {
        this.rangeList.forEach { range ->
            this.setSpan(
                RelativeSizeSpan(proportion),
                range.first, range.second, this.spanMode
            )
        }
        return this
    }

    /**
     * The true flag makes AbsoluteSizeSpan read the value as dp rather than pixels.
     */
    fun size(dp: Int): JssSpannableString {
        this.rangeList.forEach { range ->
            this.setSpan(
                AbsoluteSizeSpan(dp, true),
                range.first, range.second, this.spanMode
            )
        }
        return this
    }

    /*
     * Utils
     */
    fun indexesOf(src: String, target: String): List<Int> {
        val list = ArrayList<Int>()
        // Each search restarts one past the last match, so overlaps count: "aaaa" with "aa" gives
        // 0, 1, 2.
        var index = src.indexOf(target)
        while (index >= 0) {
            list.add(index)
            index = src.indexOf(target, index + 1)
        }
        return list
    }

    companion object {
        const val addImgPost = "★"
    }
}
