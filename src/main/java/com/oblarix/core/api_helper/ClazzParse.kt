/*
 * Deserializes a JSON string into T through Gson using a stored reflective Type, so generic types
 * such as parameterized lists can also be targeted.
 */
package com.oblarix.core.api_helper

import com.google.gson.Gson
import java.lang.reflect.Type

open class ClazzParse<out T> constructor(val mType: Type = Any::class.java) :
  Deserializable<T> {

  /** Lets ClazzParse(X::class.java) infer T from the class. */
  constructor(mClazz: Class<out T>) : this(mClazz as Type)

  override fun onDeserialize(gson: Gson, jsonString: String): T {
    return gson.fromJson(jsonString, mType)
  }
}
