/*
 * Callback set for delivering a parsed result, raw text, cancellation or failure.
 */
package com.oblarix.core.api_helper

interface JavaResultHandler<S> {
  fun onResult(result: S?)

  fun onResultRaw(res: String)

  fun cancel()

  fun failure(error: Error)
}
