package com.oblarix.core.widgets.xview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A vertical LinearLayout base for composed rows of views.
 */
open class LineLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    init {
        orientation = VERTICAL
    }
}
