/*
 * Gson-mapped payment account whose amount options are in moneyList and whose current selection is
 * in mChargeItemSelected. Through addItem, a custom item (isCus) always stands alone. Adding one
 * clears the selection, adding a fixed item drops any custom one, and an item whose payId is
 * already present replaces that entry instead of being appended. toMoney and toAccountNum add up
 * the selection into display strings.
 */
package com.oblarix.sdk.gift_in.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

data class ChargeBeanFameAccountType constructor(
    @SerializedName("transfer_id")
    val transfer_id: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("receiving")
    val receiving: String? = null,
    @SerializedName("account")
    val account: String? = null,
    @SerializedName("remark")
    val remark: String? = null,
    @SerializedName("isDefault")
    val isDefault: String? = null,
    @SerializedName("currency")
    val currency: String? = null,
    @SerializedName("mChargeItemSelected")
    var mChargeItemSelected: MutableList<ChargeItem>? = ArrayList(),
    @SerializedName("moneyList")
    val moneyList: List<ChargeItem>? = null
) {

    /**
     * Replaces a null mChargeItemSelected with a new list stored back into the field, so every
     * method below works on one shared list and never sees null.
     */
    val chargeItemSelectedList: MutableList<ChargeItem>
        get() {
            return if (mChargeItemSelected != null) {
                requireNotNull(mChargeItemSelected)
            } else {
                ArrayList<ChargeItem>().also {
                    mChargeItemSelected = it
                }
            }
        }

    val isHaveCus: Boolean
        get() = itemCusIndex() >= 0

    fun cusItem(): ChargeItem? {
        val index = itemCusIndex()
        if (index >= 0) {
            return chargeItemSelectedList[index]
        }
        return null
    }

    /**
     * Returns the index of the first custom item, or -1 if there is none; the return inside the
     * inline forEachIndexed exits this function directly.
     */
    private fun itemCusIndex(): Int {
        chargeItemSelectedList.forEachIndexed { index, chargeItem ->
            if (chargeItem.isCus()) {
                return index
            }
        }
        return -1
    }

    fun addItem(chargeItem: ChargeItem?) {
        if (chargeItem == null) return
        if (chargeItem.isCus()) {
            chargeItemSelectedList.clear()
        } else {
            itemCusIndex().let {
                if (it >= 0) {
                    remove(chargeItemSelectedList[it])
                }
            }
        }
        if (!containsItem(chargeItem)) {
            chargeItemSelectedList.add(chargeItem)
        } else {
            // Swaps in the new item at the first matching payId. For example, if [A(payId 1, count
            // 1)] is selected and A' with payId 1 is added, the result is [A'], not two entries.
            var index = -1
            chargeItemSelectedList.forEachIndexed { i, item ->
                if (index < 0 && item.payId() == chargeItem.payId()) {
                    index = i
                }
            }
            if (index >= 0) {
                chargeItemSelectedList[index] = chargeItem
            }
        }
    }

    fun containsItem(chargeItem: ChargeItem?): Boolean {
        chargeItemSelectedList.forEach {
            if (it.payId() == chargeItem?.payId()) {
                return true
            }
        }
        return false
    }

    fun remove(chargeItem: ChargeItem?) {
        if (chargeItem == null) return
        if (containsItem(chargeItem)) {
            chargeItemSelectedList.remove(chargeItem)
        }
    }

    /**
     * Custom items add mCusMoney, and fixed items add money times goodsNumText; null amounts count
     * as 0. For example, a fixed item of 2.5 with count 3 plus a custom 10 gives "17.50" followed
     * by currency, or by nothing when currency is null.
     */
    fun toMoney(): String {
        var accountNum = 0.00;
        chargeItemSelectedList.forEach {
            accountNum += if (it.isCus()) {
                it.mCusMoney?.toDouble() ?: 0.0
            } else {
                (it.money?.toDouble() ?: 0.0) * it.goodsNumText().toInt()
            }
        }
        return "${String.format("%.2f", accountNum)}${currency ?: ""}"
    }

    /**
     * Works like toMoney but uses mCusMoneyRate and usdMoney with a "$" suffix. It returns an
     * empty string unless the total is above 0, so an empty selection gives "" here but "0.00"
     * from toMoney.
     */
    fun toAccountNum(): String {
        var accountNum = 0.00;
        chargeItemSelectedList.forEach {
            accountNum += if (it.isCus()) {
                it.mCusMoneyRate?.toDouble() ?: 0.0
            } else {
                (it.usdMoney?.toDouble() ?: 0.0) * it.goodsNumText().toInt()
            }
        }
        if (accountNum > 0) {
            return "${String.format("%.2f", accountNum)}$"
        }
        return ""
    }

}
