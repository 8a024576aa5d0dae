/*
 * Sealed result of a parsed call with four outcomes. Cancel and SuccessRaw fix both type
 * parameters to Nothing, so through covariance they fit any ResultCall<V, E>; fold maps every
 * outcome to one value, giving a null raw text as an empty string.
 */
package com.oblarix.core.api_helper

sealed class ResultCall<out V, out E : HttpError> {
  inline fun <X> fold(
    success: (V) -> X,
    failure: (E) -> X,
    cancel: () -> X,
    successRaw: (String) -> X,
  ): X =
    when (this) {
      is Success -> success(value)
      is Failure -> failure(error)
      is Cancel -> cancel()
      is SuccessRaw -> successRaw(mRaw ?: "")
      else -> cancel()
    }

  class Success<out V>(val value: V) : ResultCall<V, Nothing>() {
    /**
     * Success and Failure compare by their payload, while Cancel and SuccessRaw keep identity
     * equality from Any.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      return other is Success<*> && value == other.value
    }

    /**
     * A null value hashes to 0.
     */
    override fun hashCode(): Int = value?.hashCode() ?: 0

    override fun toString(): String = "[Success: $value]"
  }

  class Failure<out T : HttpError>(val error: T) : ResultCall<Nothing, T>() {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      return other is Failure<*> && error == other.error
    }

    override fun hashCode(): Int = error.hashCode()

    override fun toString(): String = "[Failure: $error]"
  }

  class Cancel(val cancel: String = "") : ResultCall<Nothing, Nothing>()

  class SuccessRaw(val mRaw: String? = null) : ResultCall<Nothing, Nothing>()


  companion object {
    fun <V> success(v: V) = Success(v)

    fun <E : HttpError> error(ex: E) = Failure(ex)

    fun cancel(v: String = "") = Cancel(v)

    fun successRaw(
      v: String? = null,
    ) = SuccessRaw(
      v,
    )
  }
}
