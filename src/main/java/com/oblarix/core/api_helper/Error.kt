package com.oblarix.core.api_helper

/**
 * 自定义错误
 */
class Error constructor(mCode: Int = -1, message: String) : HttpError(mCode, message)
