/*
 * Gson model of a chat list reply: messages, an untyped read list, a time value and optional
 * session info.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

data class ChatListBeanLs(
    @SerializedName("list") val list: List<ChatListBean>?,
    @SerializedName("readList") val readList: Any? = null,
    @SerializedName("dataTime") val dataTime: Int,
    @SerializedName("info") var info: OnLineBean? = null
) {

}
