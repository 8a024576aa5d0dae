/*
 * Models the response envelope that each body passed to parseResponse is first read into: the
 * numeric code decides success, the message explains failures, and the payload is read under a
 * separate key.
 */
package com.oblarix.core.api_helper

import com.google.gson.annotations.SerializedName
import com.oblarix.core.tins_context.TinsContext
import com.oblarix.sdk.R

data class DataFrameEntity(
  @SerializedName("code") var code: Int,
  @SerializedName("extend") val extend: String,
  @SerializedName("success") val success: Boolean,
  @SerializedName("message") val message: String? = TinsContext.getContext().getString(R.string.g_base_not_network),
) {
  fun isSuccess(): Boolean {
    // Only code 200 counts; the success flag is not consulted.
    return code == SUCCESS
  }

  fun onInnerDataKey(): String {
    return "data"
  }

  fun onMessage(): String {
    return message ?: defMsg()
  }

  fun onStatusCode(): Int {
    return code
  }

  companion object {
    const val SUCCESS = 200
  }
}
