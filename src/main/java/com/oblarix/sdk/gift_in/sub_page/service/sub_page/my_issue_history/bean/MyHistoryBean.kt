package com.oblarix.sdk.gift_in.sub_page.service.sub_page.my_issue_history.bean

import com.google.gson.annotations.SerializedName

/**
 * One work order of /serviceWorkOrderList.
 */
data class MyHistoryBean(
    @SerializedName("work_id") val work_id: String? = null,
    @SerializedName("orderNum") val orderNum: String? = null,
    @SerializedName("date") val date: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("stateName") val stateName: String? = null,
    /** "2" = answered. */
    @SerializedName("state") val state: String? = null,
    @SerializedName("avatarImages") val avatarImages: String? = null,
    @SerializedName("noReadNum") val noReadNum: Int = 0
) {
    /**
     * Unread message count as text, "" when there is none.
     */
    fun onReadNum(): String = if (noReadNum > 0) noReadNum.toString() else ""
}
