/*
 * Gson wrapper for the "list" array of IssueBean rows; null if absent.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueBeanList(
    @SerializedName("list") val list: List<IssueBean>? = null
)
