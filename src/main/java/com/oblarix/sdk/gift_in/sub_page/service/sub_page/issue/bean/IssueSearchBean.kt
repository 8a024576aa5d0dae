package com.oblarix.sdk.gift_in.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

/**
 * A search result, kept in the search history as JSON; as a data class its toString() is the
 * history's duplicate key.
 */
data class IssueSearchBean(
    @SerializedName("question_id") val question_id: String = "",
    @SerializedName("title") val title: String? = null
)
