/*
 * Turns a response body into a ResultCall: the DataFrameEntity envelope is read first, then on
 * success its data member is re-serialized and passed to a Deserializable. A global listener may
 * veto responses, and exceptions become Failures.
 */
package com.oblarix.core.api_helper

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.oblarix.core.jin_equips.TinsEquips
import com.oblarix.core.tins_context.TinsContext
import com.oblarix.sdk.R

fun defMsg() = TinsContext.getContext().getString(R.string.g_base_not_network)


fun getGson(): Gson {
  return GsonBuilder().serializeNulls().disableHtmlEscaping().create()
}

/**
 * 解析json字符串
 * */
private fun <T> onParse(
  res: String,
  url: String,
  mDeserializable: Deserializable<T>,
): ResultCall<T, Error> {
  val entity = getGson().fromJson(res, DataFrameEntity::class.java)
  val httpListener = TinsEquips.instance.httpListener
  httpListener?.let {
    // A false return makes even a code-200 response a Failure.
    if (!it.onListener(url, entity)) {
      return ResultCall.error(Error(entity.onStatusCode(), entity.onMessage()))
    }
  }
  return if (entity.isSuccess()) {
    val data = JsonParser().parse(res).asJsonObject.get(entity.onInnerDataKey()).toJson()
    when {
      // StringClazzPares targets receive the data JSON text itself; an empty payload yields the
      // envelope message if ignore is set, else a Failure with code -1.
      mDeserializable is StringClazzPares -> {
        if (data.isEmpty()) {
          if (mDeserializable.ignore) {
            ResultCall.successRaw(entity.onMessage())
          } else {
            ResultCall.error(Error(message = defMsg()))
          }
        } else {
          ResultCall.successRaw(data)
        }
      }
      data.isEmpty() -> ResultCall.successRaw("")
      else -> ResultCall.success(mDeserializable.onDeserialize(getGson(), data))
    }

  } else {
    ResultCall.error(Error(entity.onStatusCode(), entity.onMessage()))
  }
}

fun <T> Deserializable<T>.parseResponse(res: String, url: String): ResultCall<T, Error> {
  return try {
    onParse(res, url, this)
  } catch (e: Exception) {
    // For example, malformed JSON becomes an Error with code -1 and the exception's text.
    ResultCall.error(Error(message = e.message ?: ""))
  }

}

private fun JsonElement?.toJson(): String {
  return this?.let {
    when {
      isJsonNull -> ""
      else -> {
        val json = getGson().toJson(it)
        // Missing, null, {} and [] members all become an empty string, which onParse treats as no
        // data.
        return@let when (json) {
          "{}" -> ""
          "[]" -> ""
          else -> json
        }
      }
    }
  } ?: ""

}
