/*
 * Builds a FrameLayout that reads a button type and a corner radius from the GFrameBtn attributes
 * at inflation. It then ties the type to selection: selecting sets the fill type, and deselecting
 * sets the outline type.
 */
package com.oblarix.core.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.oblarix.sdk.R

/**
 * 自定义主题按钮：圆角
 * 回调设置时采用系统的setOnClickListener即可
 * 主要用于区分按钮效果【线、实、选择】
 */
class FrameTinsBtn @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    FrameLayout(context, attrs, defStyle) {

    /**
     * Corner radius in pixels, taken from the attribute's pixel size; stays 0 when the attribute
     * is absent.
     */
    private var mRadius: Float = 0f

    companion object {
        const val btn_Type_out_line = 0
        const val btn_Type_on_fill = 1
    }

    private var btnType = btn_Type_out_line

    init {
        val t = context.obtainStyledAttributes(attrs, R.styleable.GFrameBtn)
        btnType = t.getInt(R.styleable.GFrameBtn_btn_type, btnType)
        // 圆角radius设置弧度
        mRadius = t.getDimensionPixelSize(R.styleable.GFrameBtn_btn_radius, 0) * 1.0f
        t.recycle()

    }

    override fun setSelected(selected: Boolean) {
        // This replaces any type set in XML, so after any setSelected call the type depends only
        // on the selected flag.
        btnType = if (selected) btn_Type_on_fill else btn_Type_out_line
        super.setSelected(selected)
    }
}
