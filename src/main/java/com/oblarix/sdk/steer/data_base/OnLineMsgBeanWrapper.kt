/*
 * Maps one row of the OnLineMsgBean table, holding a string key and the JSON text that DbHelper
 * writes and reads for a message list. The setters return the instance so DbHelper can chain key
 * and payload. A unique index covers both columns.
 */
package com.oblarix.sdk.steer.data_base

import com.google.gson.annotations.SerializedName
import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table

@Table(name = "OnLineMsgBean"
    ,onCreated = "CREATE UNIQUE INDEX index_indexId ON OnLineMsgBean(indexId,mData)")
data class OnLineMsgBeanWrapper @JvmOverloads constructor(
    @field:Column(name = "indexId", isId = true)
    @SerializedName(value = "indexId")
    private var indexId: String = "",

    @field:Column(name = "mData")
    @SerializedName(value = "mData")
    private var mData: String = "") {

    fun getData(): String {
        return mData
    }

    fun setData(mData: String): OnLineMsgBeanWrapper {
        this.mData = mData
        return this
    }

    fun setIndexId(indexId: String): OnLineMsgBeanWrapper {
        this.indexId = indexId
        return this
    }

}
