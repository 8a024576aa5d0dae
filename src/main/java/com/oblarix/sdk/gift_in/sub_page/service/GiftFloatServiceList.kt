package com.oblarix.sdk.gift_in.sub_page.service

import com.google.gson.annotations.SerializedName

/**
 * Answer of /serviceMainList (and /serviceMainListNew): the service rows and the header banner.
 */
data class GiftFloatServiceList(
    @SerializedName("list") val list: List<GiftFloatServiceItemList>? = null,
    @SerializedName("banner") val banner: String? = null
)
