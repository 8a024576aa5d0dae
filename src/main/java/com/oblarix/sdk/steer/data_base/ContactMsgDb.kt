/*
 * Maps one row of the ContactMsgDb table for the xUtils database, pairing a string key with a
 * string payload. The setters return the instance, so the key and payload can be chained before
 * saving. The table is created with a unique index over both columns.
 */
package com.oblarix.sdk.steer.data_base

import com.google.gson.annotations.SerializedName
import org.xutils.db.annotation.Column
import org.xutils.db.annotation.Table

@Table(name = "ContactMsgDb"
        ,onCreated = "CREATE UNIQUE INDEX index_indexId ON ContactMsgDb(indexId,mData)")
data class ContactMsgDb @JvmOverloads constructor(
        @field:Column(name = "indexId", isId = true)
        @SerializedName(value = "indexId")
        private var indexId: String = "",

        @field:Column(name = "mData")
        @SerializedName(value = "mData")
        private var mData: String = "") {

    fun getData(): String {
        return mData
    }

    fun setData(mData: String): ContactMsgDb {
        this.mData = mData
        return this
    }

    fun setIndexId(indexId: String): ContactMsgDb {
        this.indexId = indexId
        return this
    }

}
