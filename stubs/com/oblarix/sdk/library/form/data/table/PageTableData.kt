// Stand-in for SmartTable's PageTableData (not served by any registry): the rows of a table and
// the columns taken from their class.
package com.oblarix.sdk.library.form.data.table

import com.oblarix.sdk.library.form.data.column.Column

class PageTableData<T>(val tableName: String, val rows: MutableList<T>, val columns: List<Column<Any?>>) {

    internal fun fillColumns() {
        columns.forEach { it.fill(rows) }
    }
}
