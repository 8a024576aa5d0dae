/*
 * Text view that resizes its compound drawables to one icon size and can tint them. At
 * construction it reads the size (default 20dp) and a colour from GIconText, and builds an SRC_IN
 * filter only when the colour differs from transparent. It then scales each compound drawable
 * taken from XML, applies the filter and sets them back. setDrawableLeft and setDrawableTop repeat
 * this for one slot and reapply all four slots from the cached array, so that cache is the single
 * source for what is shown.
 */
package com.oblarix.core.widgets

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Size
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.oblarix.sdk.R

/**
 *  自定义带icon的textview
 *  设置Icon尺寸
 *  设置Icon颜色
 *  设置Icon方向
 *
 */

class IconTinsText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    AppCompatTextView(context, attrs, defStyle) {


    /**
     * Null means no tint, and drawables keep their own colours.
     */
    private var iconTextColor: ColorFilter? = null
    private var iconSize: Float = 20f
    private var iconColor: Int
    /**
     * Slots 0 to 3 are passed to setCompoundDrawables as left, top, right and bottom.
     */
    private var mDrawableArray = arrayOfNulls<Drawable>(4)

    companion object {
        const val defaultColorId = android.R.color.transparent
    }

    init {
        val defaultColor = ContextCompat.getColor(context, defaultColorId)
        val t = context.obtainStyledAttributes(attrs, R.styleable.GIconText)

        // Example: on a density 2.0 screen with no attribute, dp2px gives (20 * 2 + 0.5).toInt() =
        // 40, so iconSize becomes 40f.
        iconSize = t.getDimensionPixelSize(
            R.styleable.GIconText_jw_text_icon_size,
            dp2px(context, iconSize)
        ) * 1.0f

        iconColor = t.getColor(R.styleable.GIconText_jw_text_icon_color, defaultColor)
        //回收
        t.recycle()

        //只有不是默认文字色，才代表要设置文字色
        if (iconColor != defaultColor) {
            // SRC_IN keeps each drawable's alpha shape and paints it entirely in iconColor.
            iconTextColor = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        }
        // Fills the cache with the drawables declared in XML, in relative order start, top, end,
        // bottom.
        mDrawableArray = compoundDrawablesRelative

        mDrawableArray.indices.forEach { i ->
            val mSize = scaledSize(mDrawableArray[i])
            // Bounds must be set here because setCompoundDrawables draws with the drawable's own
            // bounds; null slots stay null.
            mDrawableArray[i] = mDrawableArray[i]?.apply {
                setBounds(0, 0, mSize.width, mSize.height)
                iconTextColor?.also { colorFilter = it }
            }
        }
        setCompoundDrawables(
            mDrawableArray[0],
            mDrawableArray[1],
            mDrawableArray[2],
            mDrawableArray[3]
        )
    }

    // dp转px，四舍五入
    private fun dp2px(context: Context, dpValue: Float): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * 根据宽度信息重新设置Drawable尺寸
     */

    private fun scaledSize(drawable: Drawable?): Size {
        drawable ?: return Size(0, 0)
        val mWid = drawable.intrinsicWidth * 1.0f
        val mHei = drawable.intrinsicHeight * 1.0f
        // The larger ratio makes the shorter side reach iconSize while the longer side exceeds it.
        // For example, a 24x48 drawable with iconSize 40 gets scale max(1.667, 0.833) = 1.667,
        // giving 40x80.
        var mScale = Math.max(iconSize * 1.0f / mWid, iconSize * 1.0f / mHei)
        return Size((mWid * mScale).toInt(), (mHei * mScale).toInt())
    }

    /**代码设置左测icon*/
    fun setDrawableLeft(mDrawable: Drawable) {
        val mSize = scaledSize(mDrawable)
        mDrawable.apply {
            setBounds(0, 0, mSize.width, mSize.height)
            iconTextColor?.also { colorFilter = it }
        }
        // Only slot 0 changes, and the other three are reapplied from the cache, so icons set
        // earlier survive.
        mDrawableArray[0] = mDrawable
        setCompoundDrawables(
            mDrawableArray[0],
            mDrawableArray[1],
            mDrawableArray[2],
            mDrawableArray[3]
        )
    }

    /**代码设置上测icon*/
    fun setDrawableTop(mDrawable: Drawable) {
        val mSize = scaledSize(mDrawable)
        mDrawable.apply {
            setBounds(0, 0, mSize.width, mSize.height)
            iconTextColor?.also { colorFilter = it }
        }
        // Same as setDrawableLeft, but for the top slot.
        mDrawableArray[1] = mDrawable
        setCompoundDrawables(
            mDrawableArray[0],
            mDrawableArray[1],
            mDrawableArray[2],
            mDrawableArray[3]
        )
    }
}
