package com.oblarix.sdk.gift_in.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

/**
 * One transfer top-up order: money in the account's currency, usdMoney what it comes to in USD,
 * orderStatus the status text of status ("0" waiting for review, "1" credited, else refused).
 */
data class StoreExChangeBean(
    @SerializedName("orderNum")
    val orderNum: String? = null,
    @SerializedName("date")
    val date: String? = null,
    @SerializedName("money")
    val money: String? = null,
    @SerializedName("usdMoney")
    val usdMoney: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("orderStatus")
    val orderStatus: String? = null
)
