/*
 * Gson wrapper reading the "info" object as an OnLineBean; null if absent.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

data class OnLineBeanInfo(
    @SerializedName("info") val info: OnLineBean? = null
)
