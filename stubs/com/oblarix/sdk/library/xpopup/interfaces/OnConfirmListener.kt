// Stand-in for XPopup's OnConfirmListener (not served by any registry): the confirm button of a
// confirm popup was pressed.
package com.oblarix.sdk.library.xpopup.interfaces

fun interface OnConfirmListener {
    fun onConfirm()
}
