/*
 * Gson model of an online service session. The JSON fields fill the private flags and state
 * strings, and the helper methods read them. The three state predicates compare the raw state
 * string with the companion constants, so any other value makes all three false. mediaLs and
 * onLoopTime supply fallbacks for absent or bad data.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

open class OnLineBean {
    @SerializedName("isServering") private var isService: Int = 0
    @SerializedName("isServered") private var isServiced: Int = 0
    @SerializedName("work_id") val work_id: String = ""
    @SerializedName("content") val content: String = ""

    @SerializedName("media")
    var media: List<String>? = null
        private set
    fun mediaLs(): List<String> {
        return media ?: emptyList()
    }

    fun isService() = isService
    fun isServiced() = isServiced
    /**
     * Same result as serviceEndUp: true only when isServered is 1.
     */
    fun isAvailableService() = serviceEndUp()
    fun serviceEndUp() = 1 == isServiced ///结束
    fun onWaiting() = (state == state_unhanding)
    fun isHanding() = (state == state_handing)
    fun isHandOver() = (state == state_handed)

    @SerializedName("state") val state: String = ""
    @SerializedName("stateName") val stateName: String = ""
    @SerializedName("date") val date: String = ""
    @SerializedName("queueContent") val queueContent: String = ""
    @SerializedName("loopTime") val loopTime: String = ""
    /**
     * A non-numeric or empty loopTime yields 2, e.g. "" gives 2 while "5" gives 5.
     */
    fun onLoopTime(): Long = try {
        loopTime.toLong()
    } catch (e: Exception) {
        e.printStackTrace()
        2
    }

    companion object {
        const val state_unhanding = "0"
        const val state_handing = "1"
        const val state_handed = "2"
    }


}
