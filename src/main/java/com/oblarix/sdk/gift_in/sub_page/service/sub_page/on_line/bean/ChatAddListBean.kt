/*
 * Gson wrapper for the "list" array of ChatAddBean messages; null if absent.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

data class ChatAddListBean(
    @SerializedName("list") val list: List<ChatAddBean>? = null
)
