package com.oblarix.sdk.gift_in.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

/**
 * Answer of "/payMain".
 */
data class ChargeBean(
    @SerializedName("info")
    val info: ChargeBeanFame? = null
)
