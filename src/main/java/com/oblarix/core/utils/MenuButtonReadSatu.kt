/*
 * Gson-mapped record holding an integer id and an integer isMessage value.
 */
package com.oblarix.core.utils

import com.google.gson.annotations.SerializedName

data class MenuButtonReadSatu(
    @SerializedName("id")
    var id: Int,
    @SerializedName("isMessage")
    var isMessage: Int
)
