// Stand-in for html-textview's HtmlFormatterBuilder (not served by any registry): the html text
// and the image getter that HtmlFormatter turns into a Spanned.
package com.oblarix.core.widgets.htmltextview

import android.text.Html

class HtmlFormatterBuilder {

    var html: String? = null
        private set
    var imageGetter: Html.ImageGetter? = null
        private set

    fun setHtml(html: String?): HtmlFormatterBuilder {
        this.html = html
        return this
    }

    fun setImageGetter(imageGetter: Html.ImageGetter?): HtmlFormatterBuilder {
        this.imageGetter = imageGetter
        return this
    }
}
