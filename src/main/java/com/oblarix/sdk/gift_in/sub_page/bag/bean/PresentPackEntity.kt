package com.oblarix.sdk.gift_in.sub_page.bag.bean

import com.google.gson.annotations.SerializedName

/**
 * Answer of "/package": the gift packs on offer and the user's badge values for the float ball.
 */
data class PresentPackEntity(
    @SerializedName("gift")
    val gift: List<GiftBagPackage>? = null,
    @SerializedName("user")
    val user: PresentPackUser? = null
) {

    data class GiftBagPackage(
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("info")
        val info: String? = null
    )

    data class PresentPackUser(
        @SerializedName("yz")
        val yz: Int? = null,
        @SerializedName("vip")
        val vip: Int? = null
    )
}
