// Stand-in for SmartTable's CellInfo (not served by any registry): what a draw or grid format is
// told about the cell it draws.
package com.oblarix.sdk.library.form.data

import com.oblarix.sdk.library.form.data.column.Column

class CellInfo<T>(val data: T?, val value: String, val column: Column<T>?, val row: Int, val col: Int)
