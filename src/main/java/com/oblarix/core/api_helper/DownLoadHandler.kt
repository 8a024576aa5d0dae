/*
 * Callbacks reporting a download's progress, cancellation, failure or optional result.
 */
package com.oblarix.core.api_helper

interface DownLoadHandler<T> {

  fun progress(progress: Float)

  fun cancel()

  fun failure(error: Error)

  fun success(value: T?)
}
