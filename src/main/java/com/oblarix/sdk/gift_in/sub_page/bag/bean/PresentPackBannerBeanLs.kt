package com.oblarix.sdk.gift_in.sub_page.bag.bean

import com.google.gson.annotations.SerializedName

/**
 * Answer of "/packageGameBanner".
 */
data class PresentPackBannerBeanLs(
    @SerializedName("list")
    val list: List<PresentPackBannerBean> = emptyList()
)
