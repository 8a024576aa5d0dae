/*
 * Inline extensions that each run a caller's lambda only when a ResultCall is one specific
 * outcome, so callers can handle success, raw success, failure and cancellation separately. The
 * contracts tell the compiler each lambda runs at most once in place, so it may assign vals
 * declared outside the lambda.
 */
package com.oblarix.core.api_helper

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract

/**
 * 取消
 */
@OptIn(ExperimentalContracts::class)
inline fun <E : HttpError> ResultCall<*, E>.cancel(c: () -> Unit) {
  contract {
    callsInPlace(c, InvocationKind.AT_MOST_ONCE)
  }
  // Cancel triggers the lambda; the other three outcomes are ignored.
  when (this) {
    is ResultCall.Success -> Unit
    is ResultCall.Failure -> Unit
    is ResultCall.Cancel -> c()
    is ResultCall.SuccessRaw -> Unit
    else -> c()
  }
}


/**
 * 失败
 */
@OptIn(ExperimentalContracts::class)
inline fun <E : HttpError> ResultCall<*, E>.failure(f: (E) -> Unit) {
  contract {
    callsInPlace(f, InvocationKind.AT_MOST_ONCE)
  }
  when (this) {
    is ResultCall.Success -> Unit
    is ResultCall.Failure -> f(error)
    is ResultCall.Cancel -> Unit
    is ResultCall.SuccessRaw -> Unit
    else -> Unit
  }
}

/**
 * 成功
 */
@OptIn(ExperimentalContracts::class)
inline fun <V> ResultCall<V, *>.success(f: (V) -> Unit) {
  contract {
    callsInPlace(f, InvocationKind.AT_MOST_ONCE)
  }
  when (this) {
    is ResultCall.Success -> f(value)
    is ResultCall.Failure -> Unit
    is ResultCall.Cancel -> Unit
    is ResultCall.SuccessRaw -> Unit
    else -> Unit
  }
}

/**
 * 成功(原始数据)
 */
@OptIn(ExperimentalContracts::class)
inline fun <E : HttpError> ResultCall<*, E>.successRaw(s: (String) -> Unit) {
  contract {
    callsInPlace(s, InvocationKind.AT_MOST_ONCE)
  }
  // A SuccessRaw built without text hands the lambda an empty string, never null.
  when (this) {
    is ResultCall.Success -> Unit
    is ResultCall.Failure -> Unit
    is ResultCall.Cancel -> Unit
    is ResultCall.SuccessRaw -> s(mRaw ?: "")
    else -> Unit
  }
}
