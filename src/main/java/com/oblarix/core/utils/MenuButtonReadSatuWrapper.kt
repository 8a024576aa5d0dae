/*
 * Holds a Gson-mapped nullable list of MenuButtonReadSatu and flattens it into a string map.
 */
package com.oblarix.core.utils

import com.google.gson.annotations.SerializedName

data class MenuButtonReadSatuWrapper(
    @SerializedName("list")
    var list: List<MenuButtonReadSatu>? = null
){
    /**
     * Ids become keys as text, and a repeated id keeps its last value; a null list gives an empty
     * map.
     */
    fun toMap(): MutableMap<String, String> {
        val map = mutableMapOf<String, String>()
        list?.forEach {
            map[it.id.toString()] = it.isMessage.toString()
        }
        return map
    }
}
