/*
 * Describes one payment-list entry parsed by Gson, extending the shared bargain item with a des
 * text, and keeps the payment-type keys as string constants.
 */
package com.oblarix.sdk.utils.trade.model

import com.google.gson.annotations.SerializedName
import com.oblarix.core.bargains.BargainBean

data class AndroidBargainBeanListItem(
   @SerializedName("des")
    val des: String
) : BargainBean.NorBargainBeanListItem() {
    /**
     * Being const val, each key is inlined into the code that reads it, so changing a value means
     * rebuilding those callers.
     */
    companion object {
        //支付类型定义
        const val APPS_FLYER_ORDER = "yxpay"
        /**
         * 自定义支付
         */
        const val customPay = "custom"
        const val googlePaying = "gopay"

        /** 支付宝支付 */
        const val MODEL_PAY_A_LI_PAY = "alipay"

        /** 小程序支付 */
        const val MODEL_PAY_MINI_PROGRAM = "miniprogram"

        const val MODEL_PAY_Z_F_Y_PAY = "zfypay"

        const val MODEL_PAY_HEE_PAY = "heepay"

        /** 跳转到内置浏览器 支付 */
        const val MODEL_PAY_BROWSER = "browser"

        /** 跳转到内置WebView支付 */
        const val MODEL_PAY_WEB_VIEW = "webview"
    }
}
