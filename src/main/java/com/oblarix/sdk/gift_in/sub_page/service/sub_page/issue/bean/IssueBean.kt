package com.oblarix.sdk.gift_in.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

/**
 * One FAQ row of /serviceQuestionList and /serviceQuestionSearch.
 */
data class IssueBean(
    @SerializedName("question_id") val question_id: String = "",
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null
)
