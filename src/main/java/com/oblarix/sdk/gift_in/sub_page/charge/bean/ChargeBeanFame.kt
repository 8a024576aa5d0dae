/*
 * Gson-mapped payment description for the charge page: a title, a description text, the offered
 * accounts, and the index of the selected one, where -1 means no account is selected.
 */
package com.oblarix.sdk.gift_in.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

data class ChargeBeanFame constructor(
    @SerializedName("payDescriptionTitle")
    val payDescriptionTitle: String? = null,
    @SerializedName("payDescription")
    val payDescription: String? = null,
    @SerializedName("accountTypeListIndexOfSelected")
    var accountTypeListIndexOfSelected: Int = -1,
    @SerializedName("accountTypeList")
    val accountTypeList: List<ChargeBeanFameAccountType>? = null
)
