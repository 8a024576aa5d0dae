/*
 * Model for a response holding two optional lists, an account band list and a question list.
 */
package com.oblarix.sdk.gift_in.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingData(
        @SerializedName("list")
        val list: List<AccountBandSettingList>? = null,
        @SerializedName("questionList")
        val questionList: List<AccountBandSettingQuestion>? = null)
