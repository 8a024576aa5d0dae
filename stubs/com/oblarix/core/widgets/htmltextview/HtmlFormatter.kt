// Stand-in for html-textview's HtmlFormatter (not served by any registry): parses the html with
// the platform's Html and trims the trailing blank lines that block tags leave.
package com.oblarix.core.widgets.htmltextview

import android.text.Html
import android.text.Spanned

object HtmlFormatter {

    @JvmStatic
    fun formatHtml(builder: HtmlFormatterBuilder): Spanned {
        val spanned = Html.fromHtml(builder.html ?: "", Html.FROM_HTML_MODE_LEGACY, builder.imageGetter, null)
        var end = spanned.length
        while (end > 0 && Character.isWhitespace(spanned[end - 1])) end--
        return spanned.subSequence(0, end) as Spanned
    }
}
