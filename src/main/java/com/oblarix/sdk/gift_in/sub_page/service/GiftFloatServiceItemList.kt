/*
 * Models one service entry read from JSON. It has a message flag the UI can clear, and a map form
 * built by a JSON round trip.
 */
package com.oblarix.sdk.gift_in.sub_page.service

import com.google.gson.annotations.SerializedName
import com.blankj.utilcode.util.GsonUtils

open class GiftFloatServiceItemList(
    id: String = "",
    images: String = "",
    name: String = "",
    description: String = "",
    isMessage: String = "",
    url: String?,
    var uiPos: Int = -1
) {
    @SerializedName("id")
    val id: String = id

    @SerializedName("images")
    val images: String = images

    @SerializedName("name")
    val name: String = name

    @SerializedName("description")
    val description: String = description

    @SerializedName("isMessage")
    var isMessage: String = isMessage

    @SerializedName("url")
    val url: String? = url


    fun clearMsg() {
        isMessage = "0"
    }

    /**
     * Any value other than "0" counts as a message, so the empty default "" also reads as true.
     */
    fun isOnMessage() = isMessage != "0"

    fun toMap(): Map<String, Any> {
        // Gson writes every non-transient field, uiPos included, and reads numbers back as Double.
        // So a uiPos of -1 comes out as -1.0 in the map.
        val json = GsonUtils.toJson(this)
        return GsonUtils.fromJson(json, Map::class.java) as Map<String, Any>
    }

    companion object {
        const val ON_LINE_ID = "1"
        const val ISSUE_ID = "2"
        const val Line_ID = "3"
        const val Email_ID = "4"
        const val WE_CHAT_ID = "5"
    }
}
