/*
 * Returns the data JSON text unchanged; onParse reads ignore for empty payloads.
 */
package com.oblarix.core.api_helper

import com.google.gson.Gson

class StringClazzPares(val ignore: Boolean) : ClazzParse<String>() {

  override fun onDeserialize(gson: Gson, jsonString: String): String {
    return jsonString
  }

}
