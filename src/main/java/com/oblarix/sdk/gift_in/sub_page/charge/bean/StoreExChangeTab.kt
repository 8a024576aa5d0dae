/*
 * Turns each server order into a table row and supplies the localized title of each column by its
 * id. A row has five columns: four plain strings and a coloured status. create never leaves a text
 * null: a missing field becomes an empty text. The status cell keeps the server's orderStatus text
 * and takes its colour from status.
 */
package com.oblarix.sdk.gift_in.sub_page.charge.bean

import android.graphics.Color
import com.oblarix.sdk.R
import com.oblarix.sdk.library.form.annotation.SmartColumn
import com.oblarix.sdk.library.form.annotation.SmartTable
import com.oblarix.sdk.tingle.Tingle

/**
 * One row of the top-up records table. Column ids 1 to 5; id 5, the status, is drawn by
 * OrderStatusDrawFormat in the colour of the order.
 */
@SmartTable(name = "transferPayList")
class StoreExChangeTab(
    @field:SmartColumn(id = 1, name = "orderNum")
    val orderNum: String,
    @field:SmartColumn(id = 2, name = "date")
    val date: String,
    @field:SmartColumn(id = 3, name = "money")
    val money: String,
    @field:SmartColumn(id = 4, name = "usdMoney")
    val usdMoney: String,
    @field:SmartColumn(id = 5, name = "status")
    val status: StoreExChangeOrderStatus
) {

    companion object {

        @JvmStatic
        fun create(bean: StoreExChangeBean): StoreExChangeTab {
            // Waiting orders are amber, credited ones green, refused ones red.
            val color = when (bean.status) {
                "0" -> Color.parseColor("#FFB300")
                "1" -> Color.parseColor("#66BB6A")
                else -> Color.parseColor("#EF5350")
            }
            // Any status other than "0" and "1", including none, gets the refused colour.
            return StoreExChangeTab(
                bean.orderNum ?: "",
                bean.date ?: "",
                bean.money ?: "",
                bean.usdMoney ?: "",
                StoreExChangeOrderStatus(bean.orderStatus, color)
            )
        }

        @JvmStatic
        fun getColumnTitle(id: Int): String {
            // Column 4 holds usdMoney, but its title is the amount credited to the account.
            val res = when (id) {
                1 -> R.string.tingle_store_exchange_order_num
                2 -> R.string.tingle_store_exchange_date
                3 -> R.string.tingle_store_exchange_money
                4 -> R.string.tingle_store_exchange_to_account
                5 -> R.string.tingle_store_exchange_status
                else -> return ""
            }
            // Ids outside 1 to 5 have already returned an empty title, so only known string
            // resources reach getString.
            return Tingle.getContext().getString(res)
        }
    }
}
