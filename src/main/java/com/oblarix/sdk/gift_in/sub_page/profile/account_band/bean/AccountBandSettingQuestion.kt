package com.oblarix.sdk.gift_in.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

/**
 * One question and answer shown under the bindable sign-ins.
 */
data class AccountBandSettingQuestion(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("description")
    val description: String? = null
)
