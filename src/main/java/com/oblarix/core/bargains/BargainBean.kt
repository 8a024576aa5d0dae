/*
 * Gson-mapped payment channel entries: the base type reports an empty pay type name, and the
 * nested list item overrides it to return its own payType.
 */
package com.oblarix.core.bargains

import com.google.gson.annotations.SerializedName

open class BargainBean {

    open class NorBargainBeanListItem(
        payImg: String = "",
        payName: String = "",
        payType: String = "",
        payIsHalf: String = ""
    ) : BargainBean() {

        @SerializedName("payImg") val payImg:String = payImg
        @SerializedName("payName")  val payName:String = payName
        @SerializedName("payType")  val payType:String = payType
        @SerializedName("payIsHalf")    val payIsHalf:String = payIsHalf

        /**
         * Code holding a plain BargainBean reference gets a real channel type only through this
         * override.
         */
        override fun getPayTypeName(): String {
            return  payType
        }

    }


    open fun getPayTypeName():String{
        return  ""
    }

    companion object {
        const val googlePaying = "gopay"
    }

}
