package com.oblarix.sdk.album.utils

import android.widget.ImageView
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder

/**
 * Helpers that look up viewId and cast it to ImageView. A view of another type throws
 * ClassCastException. A null path becomes empty, so no load happens. The holder is returned for
 * chaining.
 */
fun TinsBaseViewHolder?.setImageLocalUrl(viewId: Int, path: String?) = this.also {
    (this?.getView(viewId) as ImageView?)?.localUrl(path ?: "")
}

fun TinsBaseViewHolder?.setImageLocalUrlV2(viewId: Int, path: String?) = this.also {
    (this?.getView(viewId) as ImageView?)?.localUriV2(path ?: "")
}

fun TinsBaseViewHolder?.setVideoLocalUrl(viewId: Int, path: String?) = this.also {
    (this?.getView(viewId) as ImageView?)?.videoLocalUrl(path ?: "")
}
