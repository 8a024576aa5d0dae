package com.oblarix.core.api_helper

/**
 * Consulted before the code check; returning false turns even code 200 into a Failure.
 */
interface HttpListener {

  /**
   * @return true 继续　false 终止
   */
  fun onListener(url: String, mEntity: DataFrameEntity): Boolean
}
