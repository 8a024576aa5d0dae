package com.oblarix.sdk.utils.extra

import android.content.Context
import android.content.Intent

import com.oblarix.sdk.utils.trade.ui.PayWebViewActivityPanelTinBaseActivity

import org.json.JSONObject

/**
 * The app pay modes (zfypay, alipay, miniprogram, heepay). The order that /pay answered (its url
 * and referer) opens in the pay web view, which hands the pay app's links to the app; the page's
 * answer comes back as "PayWebViewResult", leaving with back as "PAY_WEB_VIEW_BACK".
 */
class ByAndroidPayingActivityTinBaseActivity : PayWebViewActivityPanelTinBaseActivity() {

    companion object {
        /** [mPayJson]: {"payType": ..., "dataJson": the /pay answer as a JSON string}. */
        @JvmStatic
        fun createIntent(mContext: Context, mPayJson: String): Intent {
            val mPay = JSONObject(mPayJson)
            val mData = JSONObject(mPay.optString("dataJson", "{}"))
            return PayWebViewActivityPanelTinBaseActivity.createIntent(mContext, mData.optString("referer", ""),
                mPay.optString("payType", ""), mData.optString("url", ""))
                .setClass(mContext, ByAndroidPayingActivityTinBaseActivity::class.java)
        }
    }
}
