package com.oblarix.sdk.browse.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The SDK's web view (layout id web_view_frame): scripts and DOM storage on, links open inside it,
 * and onPageFinished tells the panels when the page has loaded.
 */
@SuppressLint("SetJavaScriptEnabled")
class KKWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    var onPageFinished: Boolean = false
        private set

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                onPageFinished = false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                onPageFinished = true
            }
        }
    }

    fun withLoad(url: String) {
        onPageFinished = false
        loadUrl(url)
    }

    fun onDestroy() {
        stopLoading()
        webViewClient = WebViewClient()
        destroy()
    }
}
