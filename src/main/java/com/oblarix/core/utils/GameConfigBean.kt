/*
 * Holds the game configuration that Gson parses, using the keys fixed by the SerializedName
 * annotations, and turns the raw switch fields into answers callers can test. The real-name switch
 * is a string and the tourist switch an int; both are private and read only through the accessors.
 */
package com.oblarix.core.utils

import com.google.gson.annotations.SerializedName

data class GameConfigBean(
    @SerializedName("gameBackground")
    var gameBackground: String? = null,
    @SerializedName("companyInformation")
    val companyInformation: String? = null,
    @SerializedName("sdkBackGround")
    var sdkBackGround: String? = null,                 //sdk弹框背景图
    @SerializedName("gamePackageDes")
    val gamePackageDes: String? = null,
    @SerializedName("googlePayNews")
    val googlePayNews: Int = 0,                     //Google充值通知（1：开/0：关）
    @SerializedName("isTourist")
    private val isTourist: Int = 0,        //游客注册开关（1：开/0：关 2：仅显示）
    @SerializedName("isP")
    private val isP: String? = "",                          //实名认证开关（1：开/0：关）
    @SerializedName("menu")
    var menuConfigLs: List<MenuButtonConfig>? = null,                     //平台奖励，平台活动,地址,客服( 点击图标的事件)
) {
    fun onIsPyNon(): Boolean {
        //    NON    "-1"  未获取到
        //    ON     "1"  打开
        //    OFF     "0"   关闭
        if (isP == null) return true
        // Any value other than 0 or 1 counts as unknown: "-1" gives true, "" and "abc" throw and
        // give true, and "0" or "1" gives false.
        return try {
            (Integer.parseInt(isP) != 0 && Integer.parseInt(isP) != 1)
        } catch (e: Exception) {
            true
        }
    }

    fun isOnP(): Boolean {
        // Exact string match, so " 1" or "01" returns false.
        return "1" == isP
    }

    fun isP(): String? {
        //    NON    "-1"  未获取到
        //    ON     "1"  打开  1:实名
        //    OFF     "0"   关闭  0：不实名
        return isP
    }

    fun isTourist(): Int {
        return isTourist
    }

    /**
     * Only 1 counts, so the display-only value 2 returns false.
     */
    fun isTourist_2(): Boolean {
        //    ON     "1"  打开  1:游客  其他都是 非游客
        //    OFF     "0"   关闭  0：不是游客
        return isTourist == 1//0：不是游客 1 表示游客
    }

    fun getButtonConfigLs(): List<MenuButtonConfig> {
        // A missing menu key gives this default of five buttons, but an empty list is returned
        // unchanged.
        return menuConfigLs ?: listOf(
            MenuButtonConfig(1),
            MenuButtonConfig(2),
            MenuButtonConfig(3),
            MenuButtonConfig(100, -1),
            MenuButtonConfig(4),
        )
    }
}
