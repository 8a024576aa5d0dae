/*
 * Extension functions that load a local path into a possibly null ImageView through the xUtils
 * image loader, and report success or failure to an optional ImgLoaderCallback. An empty url
 * returns at once without calling the callback. localUrl and videoLocalUrl let the loader bind the
 * result to the view, while localUriV2 loads the drawable and sets it itself. Cancellation and
 * completion are ignored, so a cancelled load never reaches the callback.
 */
package com.oblarix.sdk.album.utils

import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.ImageView
import com.oblarix.core.utils.ImgLoaderCallback
import org.xutils.common.Callback
import org.xutils.image.ImageOptions
import org.xutils.x

fun ImageView?.localUrl(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) return
    val imageOptions = ImageOptions.Builder().build()
    x.image().bind(this, url, imageOptions, object : Callback.CommonCallback<Drawable> {
        override fun onSuccess(result: Drawable) {
            callback?.onSuccess()
        }

        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
            // The throwable is wrapped in a new Exception carrying only its message, or an empty
            // message when there is none.
            callback?.onError(Exception(ex?.message ?: ""))
        }

        override fun onCancelled(cex: Callback.CancelledException?) {}

        override fun onFinished() {}
    })
}

fun ImageView?.videoLocalUrl(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) return
    Log.d("videoLocalUrl", "videoLocalUrl: $url")
    val imageOptions = ImageOptions.Builder().build()
    x.image().bind(this, url, imageOptions, object : Callback.CommonCallback<Drawable> {
        override fun onSuccess(result: Drawable) {
            callback?.onSuccess()
        }

        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
            callback?.onError(Exception(ex?.message ?: ""))
        }

        override fun onCancelled(cex: Callback.CancelledException?) {}

        override fun onFinished() {}
    })
}

fun ImageView?.localUriV2(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) return
    val imageOptions = ImageOptions.Builder().build()
    // The drawable is set only after the callback runs. With a null receiver the image still loads
    // and the callback fires, but nothing is displayed.
    x.image().loadDrawable(url, imageOptions, object : Callback.CommonCallback<Drawable> {
        override fun onSuccess(result: Drawable) {
            callback?.onSuccess()
            this@localUriV2?.setImageDrawable(result)

        }

        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
            callback?.onError(Exception(ex?.message ?: ""))
        }

        override fun onCancelled(cex: Callback.CancelledException?) {}

        override fun onFinished() {

        }
    })
}
