package com.oblarix.sdk.gift_in.sub_page.bag.bean

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName

/**
 * One banner page. type "web" opens url in an outside app, "webview" in WebViewActivity.
 */
data class PresentPackBannerBean(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("images")
    val images: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("url")
    val url: String = ""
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
