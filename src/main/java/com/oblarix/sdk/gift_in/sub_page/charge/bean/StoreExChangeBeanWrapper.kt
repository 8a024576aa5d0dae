package com.oblarix.sdk.gift_in.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

/**
 * One page of "/transferPayList" and the text of the new-order button.
 */
data class StoreExChangeBeanWrapper(
    @SerializedName("list")
    val list: List<StoreExChangeBean>? = null,
    @SerializedName("submitName")
    val submitName: String = ""
)
