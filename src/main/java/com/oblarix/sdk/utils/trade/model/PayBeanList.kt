/*
 * Gson wrapper: the JSON "list" array becomes a list of base bargain items.
 */
package com.oblarix.sdk.utils.trade.model

import com.google.gson.annotations.SerializedName
import com.oblarix.core.bargains.BargainBean

data class PayBeanList(
    @SerializedName("list")
    val list: List<BargainBean.NorBargainBeanListItem>
)
