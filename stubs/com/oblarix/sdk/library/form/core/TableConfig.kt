// Stand-in for SmartTable's TableConfig (not served by any registry): what the table shows, its
// paddings (px), styles and minimum width.
package com.oblarix.sdk.library.form.core

import android.graphics.Color
import android.graphics.Paint
import com.oblarix.sdk.library.form.data.format.bg.BaseBackgroundFormat
import com.oblarix.sdk.library.form.data.format.grid.BaseGridFormat
import com.oblarix.sdk.library.form.data.style.FontStyle
import com.oblarix.sdk.library.form.data.style.LineStyle

class TableConfig {
    /*
     * Stored for the callers only: the stand-in table draws no table title, sequence row or row
     * numbers, which is what its one user (SmartTableFrame) asks for by turning all three off.
     */
    var showTableTitle = true
    var showXSequence = true
    var showYSequence = true

    /**
     * The table never scrolls, so its sequence row always stays in place.
     */
    var isFixedXSequence = false
    var columnTitleVerticalPadding = 10
    var columnTitleHorizontalPadding = 10
    var verticalPadding = 10
    var horizontalPadding = 10
    var columnTitleStyle = FontStyle().setIsBold(true)
    var contentStyle = FontStyle()
    var contentGridStyle = LineStyle(1f, Color.LTGRAY)
    var columnTitleGridStyle = LineStyle(1f, Color.LTGRAY)
    var columnTitleBackground: BaseBackgroundFormat? = null
    var minTableWidth = 0
    var tableGridFormat = BaseGridFormat()
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
}
