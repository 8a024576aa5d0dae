/*
 * Extension functions that load a network image URL into a nullable ImageView through the xUtils
 * image manager. Each one builds fade-in options with onImageOptions and passes them to
 * x.image().bind. If a bind is cancelled while the view still holds an AsyncDrawable, the same URL
 * is fetched again through loadDrawable. Success and error go to an optional ImgLoaderCallback;
 * netVideoUrl reports neither.
 */
package com.oblarix.core.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView

import org.xutils.common.Callback
import org.xutils.image.AsyncDrawable
import org.xutils.image.ImageOptions
import org.xutils.x

/**
 * Fetches the drawable without binding it to the view. On success it switches the view to
 * CENTER_CROP and then sets the image. Errors and cancellation are ignored, and a null view lets
 * the load run with nothing shown.
 */
private fun loadDrawable(image: ImageView?, url: String, options: ImageOptions) {
    x.image().loadDrawable(url, options, object : Callback.CommonCallback<Drawable> {
        override fun onCancelled(cex: Callback.CancelledException?) {
        }

        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
        }

        override fun onFinished() {

        }

        override fun onSuccess(result: Drawable) {
            image?.scaleType = ImageView.ScaleType.CENTER_CROP
            image?.setImageDrawable(result)
        }
    })
}

fun ImageView?.netUrl(url: String, placeHolder: Int, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) {
        // An empty URL shows the placeholder at once and starts no load, unlike the other
        // variants, which leave the view as it is.
        this?.setImageResource(placeHolder)
        return
    }
    // The placeholder serves for both loading and failure, so a failed load leaves it visible.
    val mOptions: ImageOptions = onImageOptions(url).setFailureDrawableId(placeHolder)
        .setLoadingDrawableId(placeHolder).build()
    x.image().bind(this, url, mOptions, object : Callback.CommonCallback<Drawable> {
        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
            // Only the message is carried over, so the original exception type and stack are lost;
            // a null throwable gives an Exception with a null message.
            callback?.onError(Exception(ex?.message))
        }

        override fun onCancelled(cex: Callback.CancelledException?) {
            // A cancelled bind is retried once through loadDrawable with the same options, and
            // that retry never reports to the callback. Only a view still waiting on this bind
            // is retried; one rebound or set since keeps its newer image.
            if (this@netUrl?.drawable is AsyncDrawable) loadDrawable(this@netUrl, url, mOptions)
        }

        override fun onFinished() {
        }

        override fun onSuccess(result: Drawable) {
            callback?.onSuccess()
        }
    })
}

fun ImageView?.netUrl(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) {
        return
    }
    // Only fade-in is set here, with no loading or failure drawable.
    val mOptions: ImageOptions = onImageOptions(url).build()
    x.image().bind(this, url, mOptions, object : Callback.CommonCallback<Drawable> {
        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
            callback?.onError(Exception(ex?.message))
        }

        override fun onCancelled(cex: Callback.CancelledException?) {
            if (this@netUrl?.drawable is AsyncDrawable) loadDrawable(this@netUrl, url, mOptions)
        }

        override fun onFinished() {
        }

        override fun onSuccess(result: Drawable) {
            callback?.onSuccess()
        }
    })
}

/**
 * As shown, this does the same as the two-argument netUrl.
 */
fun ImageView?.netUrlNor(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) {
        return
    }
    val mOptions: ImageOptions = onImageOptions(url).build()
    x.image().bind(this, url, mOptions, object : Callback.CommonCallback<Drawable> {
        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
            callback?.onError(Exception(ex?.message))
        }

        override fun onCancelled(cex: Callback.CancelledException?) {
            if (this@netUrlNor?.drawable is AsyncDrawable) loadDrawable(this@netUrlNor, url, mOptions)
        }

        override fun onFinished() {
        }

        override fun onSuccess(result: Drawable) {
            callback?.onSuccess()
        }
    })
}

/**
 * Loads without any callback, so failures are silent; the cancellation retry still applies.
 */
fun ImageView?.netVideoUrl(url: String) {
    if (url.isEmpty()) {
        return
    }
    val mOptions: ImageOptions = onImageOptions(url).build()
    x.image().bind(this, url, mOptions, object : Callback.CommonCallback<Drawable> {
        override fun onError(ex: Throwable?, isOnCallback: Boolean) {
        }

        override fun onCancelled(cex: Callback.CancelledException?) {
            if (this@netVideoUrl?.drawable is AsyncDrawable) loadDrawable(this@netVideoUrl, url, mOptions)
        }

        override fun onFinished() {
        }

        override fun onSuccess(result: Drawable) {
        }
    })
}

/**
 * Returns the builder unbuilt so callers can add drawables before build().
 */
private fun onImageOptions(url: String): ImageOptions.Builder {
    return ImageOptions.Builder().setFadeIn(true)
}
