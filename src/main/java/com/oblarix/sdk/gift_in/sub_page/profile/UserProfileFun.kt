package com.oblarix.sdk.gift_in.sub_page.profile

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName

/**
 * One row of the user centre. Ids "1" to "5" open the built-in pages; any other row is a link of
 * type "web" (outside app) or "webview" (in-app) to url.
 */
data class UserProfileFun(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("images")
    val images: String? = null,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("type")
    val type: String? = null
) {

    /**
     * Round-trips through JSON, so the map keys are the serialized names.
     */
    fun toMap(): Map<String, Any> {
        val json = GsonUtils.toJson(this)
        @Suppress("UNCHECKED_CAST")
        return GsonUtils.fromJson(json, Map::class.java) as Map<String, Any>
    }
}
