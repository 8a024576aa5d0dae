/*
 * Contract for turning the envelope's extracted data JSON into a result value.
 */
package com.oblarix.core.api_helper

import com.google.gson.Gson

interface Deserializable<out T> {
  fun onDeserialize(gson: Gson, jsonString: String): T
}
