package com.oblarix.core.api_helper

/**
 * 请求错误: the server's code (or -1 when nothing came back) and the message shown to the user
 */
open class HttpError(val code: Int, val msg: String) {
  override fun toString(): String = "HttpError($code, $msg)"
}
