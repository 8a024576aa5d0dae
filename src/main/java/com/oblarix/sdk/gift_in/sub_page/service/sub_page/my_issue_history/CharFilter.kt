package com.oblarix.sdk.gift_in.sub_page.service.sub_page.my_issue_history

import android.text.InputFilter

object CharFilter {

    /**
     * Drops line breaks ('\n', '\r') from what is typed or pasted; other characters pass.
     */
    fun wnrCharFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val text = source.subSequence(start, end)
        if (text.none { it == '\n' || it == '\r' }) null
        else text.filterNot { it == '\n' || it == '\r' }
    }
}
