package com.oblarix.sdk.utils.trade.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.oblarix.core.utils.ToastView
import com.oblarix.sdk.R
import com.oblarix.sdk.utils.GFileUtils
import com.oblarix.sdk.utils.trade.ui.DownloadUtil
import com.oblarix.sdk.utils.trade.ui.OnDownloadListener

import java.io.File

/**
 * The web view of a payment page. Links of other schemes than http(s) (a pay app's) are handed to
 * the app that opens them; a data-URL image the page offers for download is saved by DownloadUtil
 * and shown. The page tells the outcome by calling window.PayWebView.onPayResult(paid), which
 * reaches onPayResult on the main thread.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class PayWebView(context: Context) : WebView(context) {

    var onPayResult: ((Boolean) -> Unit)? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        addJavascriptInterface(PayResultBridge(), "PayWebView")
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString() ?: return false
                if (URLUtil.isNetworkUrl(url)) return false
                openOutside(url)
                return true
            }
        }
        setDownloadListener { url, _, _, _, _ ->
            DownloadUtil.instance.setUrl(url).setListener(object : OnDownloadListener {
                override fun onDownloadSuccess(mFile: File?) {
                    // A URL that is no data URL is left to the app that opens it.
                    if (mFile != null) GFileUtils.openFile(mFile) else openOutside(url)
                }

                override fun onDownloadFailed() {
                    ToastView.toastInfo(context, context.getString(R.string.tingle_data_exception))
                }
            }).download()
        }
    }

    /**
     * The referer, when there is one, goes with the request as its Referer header. payType is the
     * channel the order was made for.
     */
    fun withLoad(referer: String, payType: String, url: String) {
        if (!URLUtil.isNetworkUrl(url)) {
            openOutside(url)
        } else if (referer.isEmpty()) {
            loadUrl(url)
        } else {
            loadUrl(url, mapOf("Referer" to referer))
        }
    }

    fun onDestroy() {
        onPayResult = null
        DownloadUtil.instance.deleteTargetFile()
        stopLoading()
        (parent as? ViewGroup)?.removeView(this)
        destroy()
    }

    private fun openOutside(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            ToastView.toastInfo(context, context.getString(R.string.tingle_str_url_error_and_retry_hint))
        }
    }

    private inner class PayResultBridge {
        @JavascriptInterface
        fun onPayResult(paid: Boolean) {
            post { this@PayWebView.onPayResult?.invoke(paid) }
        }
    }
}
