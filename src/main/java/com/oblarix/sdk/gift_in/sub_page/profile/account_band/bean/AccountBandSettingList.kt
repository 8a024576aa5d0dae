package com.oblarix.sdk.gift_in.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

/**
 * One bindable sign-in of "/accountList": id "1" Facebook, "2" LINE, "3" Google, "4" mobile,
 * "5" Twitter. isLogin "1" means bound: a tap unbinds it; otherwise a tap binds it. logIn
 * is the icon shown for "1", noLogin the other.
 */
data class AccountBandSettingList(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("isLogin")
    val isLogin: String? = null,
    @SerializedName("logIn")
    val logIn: String? = null,
    @SerializedName("noLogin")
    val noLogin: String? = null
)
