// Stand-in for PanelSwitchHelper's keyboard helpers (not served by any registry): closes the soft
// keyboard of an activity.
package com.oblarix.sdk.library.panel.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

fun Activity.hideSoftInput() {
    val view = currentFocus ?: window.decorView
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}
