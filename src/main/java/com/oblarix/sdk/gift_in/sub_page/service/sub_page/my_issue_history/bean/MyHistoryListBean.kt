/*
 * Gson wrapper for the "list" array of MyHistoryBean work orders; null if absent.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.my_issue_history.bean

import com.google.gson.annotations.SerializedName

data class MyHistoryListBean(
    @SerializedName("list") val list: List<MyHistoryBean>? = null
)
