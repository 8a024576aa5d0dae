/*
 * Holds the Gson-parsed global API configuration, with helpers that return the first contact entry
 * of each list or empty text when a list is empty.
 */
package com.oblarix.core.data_clzz

import com.google.gson.annotations.SerializedName

data class ApiEntity(
    @SerializedName("email") val email: List<String>,
    @SerializedName("line") val line: List<String>,
    @SerializedName("time") val time: Int,
    @SerializedName("url") val url: String,
    @SerializedName("WeChat") private val wechat: List<String>,
    @SerializedName("protocol") val protocol:String = "",
    @SerializedName("AppKey") val  mAppKey : String? = "",

    @SerializedName("fb_id") val  fbId : String? = "",//fb参数
    @SerializedName("fb_token") val fbToken : String? = "",//fb参数
    @SerializedName("line_id") val  lineId : String? = ""

) {

    fun getWechat(): String {
        // Only the first WeChat entry is returned; an empty list gives empty text instead of an
        // index error.
        return if (wechat.isEmpty()) {
            ""
        } else {
            wechat[0]
        }
    }

    fun  getWechat_2():List<String>{
        return   wechat
    }

    companion object{
        /**请求全局api信息*/
        const val API_ENTITY_REQUESTED = "ApiEntityRequested"
    }


     /**
      * Builds a three-key map of the first email, line and WeChat entries, each empty when its
      * list is empty.
      */
     fun apiFactoryInfo() = mapOf(  /**工厂接口直接 回去它*/
        "email" to if (email.isEmpty()) "" else email[0] ,
        "line" to if (line.isEmpty()) "" else line[0],
        "wechat" to if (wechat.isEmpty()) "" else wechat[0]
    )

    /**
     * Protocol, app key and the fb and line id fields are left out of this text.
     */
    override fun toString(): String {
        return "ApiEntity(email=$email, line=$line, time=$time, url='$url', wechat=$wechat)"
    }

}
