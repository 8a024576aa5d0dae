package com.oblarix.sdk.gift_in.sub_page.charge.bean

/**
 * Cell value of the status column: the text and the ARGB colour it is drawn in.
 */
data class StoreExChangeOrderStatus(
    val orderStatus: String?,
    val orderStatusTextColor: Int
) {
    override fun toString(): String = orderStatus ?: ""
}
