package com.oblarix.sdk.testimony.view_panel

import com.google.gson.annotations.SerializedName

/**
 * One contact of /apiNew: its icon url and the text that the copy button copies.
 */
data class ContactSeverBean(
    @SerializedName("images") val images: String? = null,
    @SerializedName("description") val description: String? = null
)
