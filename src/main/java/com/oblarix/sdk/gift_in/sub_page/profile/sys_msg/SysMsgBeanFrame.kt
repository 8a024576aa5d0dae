package com.oblarix.sdk.gift_in.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

/**
 * One page of "/systemMessageList".
 */
data class SysMsgBeanFrame(
    @SerializedName("list")
    val list: List<SysMsgBean>? = null
)
