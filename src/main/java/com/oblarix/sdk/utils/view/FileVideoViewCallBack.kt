package com.oblarix.sdk.utils.view

/**
 * Told by FileVideoView when its upload starts and with the uploaded video's URL.
 */
interface FileVideoViewCallBack {
    fun onShowLoading()

    fun onResult(ls: List<String>)
}
