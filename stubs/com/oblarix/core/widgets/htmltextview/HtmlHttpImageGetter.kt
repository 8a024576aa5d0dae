// Stand-in for html-textview's HtmlHttpImageGetter (not served by any registry): loads each
// <img> of the html over http off the main thread and redraws the TextView when it arrives;
// matchParentWidth scales the picture to the TextView's width.
package com.oblarix.core.widgets.htmltextview

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.widget.TextView
import java.lang.ref.WeakReference
import java.net.URL
import java.util.concurrent.Executors

class HtmlHttpImageGetter(textView: TextView?, private val matchParentWidth: Boolean) : Html.ImageGetter {

    private val viewRef = WeakReference(textView)

    override fun getDrawable(source: String?): Drawable {
        val holder = UrlDrawable()
        val url = source ?: return holder
        LOADER.execute {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            } ?: return@execute
            MAIN.post {
                val tv = viewRef.get() ?: return@post
                val drawable = BitmapDrawable(tv.resources, bitmap)
                var w = drawable.intrinsicWidth
                var h = drawable.intrinsicHeight
                val avail = tv.width - tv.paddingLeft - tv.paddingRight
                if (avail > 0 && (matchParentWidth || w > avail)) {
                    h = (h.toLong() * avail / w).toInt()
                    w = avail
                }
                drawable.setBounds(0, 0, w, h)
                holder.drawable = drawable
                holder.setBounds(0, 0, w, h)
                // Setting the same text again makes the TextView lay out the new image size.
                tv.text = tv.text
            }
        }
        return holder
    }

    private class UrlDrawable : BitmapDrawable() {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }
    }

    private companion object {
        val LOADER = Executors.newFixedThreadPool(2)
        val MAIN = Handler(Looper.getMainLooper())
    }
}
