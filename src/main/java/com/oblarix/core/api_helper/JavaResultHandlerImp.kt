/*
 * No-op implementation so subclasses override only the callbacks they need.
 */
package com.oblarix.core.api_helper

open class JavaResultHandlerImp<S> : JavaResultHandler<S> {
  override fun onResult(result: S?) {}

  override fun onResultRaw(res: String) {}

  override fun cancel() {}

  override fun failure(error: Error) {}
}
