package com.oblarix.sdk.utils.extra

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.oblarix.core.TinBaseActivity
import com.oblarix.core.widgets.abs_view_panel.ViewPanelProxy
import com.oblarix.core.widgets.abs_view_panel.ViewPanelRootView
import com.oblarix.sdk.R
import com.oblarix.sdk.utils.trade.PayWebViewActivityIdeal
import com.oblarix.sdk.utils.trade.ui.PayWebViewViewPanel

import org.json.JSONObject

/**
 * The app pay modes (zfypay, alipay, miniprogram, heepay). The order that /pay answered (its url
 * and referer) opens in the pay web view, which hands the pay app's links to the app; the page's
 * answer comes back as "PayWebViewResult", leaving with back as "PAY_WEB_VIEW_BACK".
 */
class ByAndroidPayingActivityTinBaseActivity : TinBaseActivity(), ViewPanelProxy, PayWebViewActivityIdeal {
    private var mRootContainer: ViewPanelRootView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tingle_chanel_seven_play_pay_webview_activity)
        mRootContainer = findViewById(R.id.mRootContainer)
        // {"payType": ..., "dataJson": the /pay answer as a JSON string}
        val mPayJson = JSONObject(intent.getStringExtra("mPayJson") ?: "{}")
        val mData = JSONObject(mPayJson.optString("dataJson", "{}"))
        mRootContainer?.let {
            PayWebViewViewPanel(this, it)
                .setUrl(mData.optString("url", ""))
                .setPayType(mPayJson.optString("payType", ""))
                .setReferer(mData.optString("referer", ""))
                .addToParent(this)
        }
    }

    override fun onBackPressedSupport() {
        if (mRootContainer?.getLastViewHolderContentView()?.mPreView != null) {
            return
        }
        pageBack()
        super.onBackPressedSupport()
    }

    override fun pageBack() {
        setResult(55, Intent().putExtra("PAY_WEB_VIEW_BACK", true))
    }

    override fun removeAllFromParent() {
        finish()
    }

    companion object {
        @JvmStatic
        fun createIntent(mContext: Context, mPayJson: String): Intent {
            return Intent(mContext, ByAndroidPayingActivityTinBaseActivity::class.java)
                .putExtra("mPayJson", mPayJson)
        }
    }
}
