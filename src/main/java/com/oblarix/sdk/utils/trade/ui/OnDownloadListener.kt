package com.oblarix.sdk.utils.trade.ui

import java.io.File

/**
 * DownloadUtil's answer: the saved file (null when the URL was no data URL), or a failure.
 */
interface OnDownloadListener {
    fun onDownloadSuccess(mFile: File?)

    fun onDownloadFailed()
}
