/*
 * Receives the outcome of an image load: success, or a wrapped error.
 */
package com.oblarix.core.utils

interface ImgLoaderCallback {
    fun onSuccess()
    fun onError(e: Exception)
}
