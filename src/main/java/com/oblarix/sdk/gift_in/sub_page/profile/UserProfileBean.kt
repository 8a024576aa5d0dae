package com.oblarix.sdk.gift_in.sub_page.profile

import com.google.gson.annotations.SerializedName

/**
 * Answer of "/userMainCenter": the header's user data and the rows of the user centre.
 * isMessage "0" means no unread system message.
 */
data class UserProfileBean(
    @SerializedName("avatar")
    val avatar: String? = null,
    @SerializedName("nick")
    val nick: String? = null,
    @SerializedName("user")
    val user: String? = null,
    @SerializedName("vip")
    val vip: String? = null,
    @SerializedName("isMessage")
    val isMessage: String? = null,
    @SerializedName("list")
    val list: List<UserProfileFun>? = null
)
