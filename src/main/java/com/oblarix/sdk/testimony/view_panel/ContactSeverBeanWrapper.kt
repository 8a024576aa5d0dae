package com.oblarix.sdk.testimony.view_panel

import com.google.gson.annotations.SerializedName

/**
 * /apiNew: the contacts that ContactSeverPop lists, and the text below them.
 */
data class ContactSeverBeanWrapper(
    @SerializedName("list") val list: List<ContactSeverBean>? = null,
    @SerializedName("content") val content: String? = null
)
