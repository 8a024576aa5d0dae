package com.oblarix.sdk.utils.view

/**
 * Told by FileImageView when its upload starts and with the uploaded image's URL.
 */
interface FileImageViewCallback {
    fun onShowLoading()

    fun onResult(ls: List<String>)
}
