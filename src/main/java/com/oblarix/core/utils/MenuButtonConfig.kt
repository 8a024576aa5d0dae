/*
 * A Gson-mapped menu button entry holding its id and a hide flag, plus named id constants.
 */
package com.oblarix.core.utils

import com.google.gson.annotations.SerializedName

data class MenuButtonConfig(
    @SerializedName("id")
    var id: Int,
    @SerializedName("isHide")
    var isHide: Int = -1,
) {
    /**
     * True only for 1; the default -1 and any other value mean the button is shown.
     */
    fun isOnHide() = if (isHide == 1) true else false

    companion object {
        const val gift_bag = 1
        const val server = 2//Server
        const val Charged = 3//充值
        const val profile = 4
        const val VIP = 5//VIP会员
        const val squarer = 100
    }
}
