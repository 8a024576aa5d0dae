// Stand-in for SmartTable's Column (not served by any registry): one column of the table, the
// values of one field of the rows, its title and how its cells are drawn.
package com.oblarix.sdk.library.form.data.column

import android.graphics.Paint
import com.oblarix.sdk.library.form.data.format.draw.TextDrawFormat
import java.lang.reflect.Field

class Column<out T> internal constructor(val id: Int, val fieldName: String, private var columnName: String, private val field: Field) {

    var drawFormat: TextDrawFormat<@UnsafeVariance T> = TextDrawFormat()
    var textAlign: Paint.Align? = Paint.Align.CENTER

    internal var values: List<Any?> = emptyList()
    internal var computeWidth = 0

    fun getColumnName(): String = columnName

    fun setColumnName(columnName: String) {
        this.columnName = columnName
    }

    @Suppress("UNCHECKED_CAST")
    fun formatData(position: Int): T? = values.getOrNull(position) as T?

    fun getDataFormat(position: Int): String = values.getOrNull(position)?.toString() ?: ""

    internal fun fill(rows: List<Any?>) {
        values = rows.map { row -> row?.let { field.get(it) } }
    }
}
