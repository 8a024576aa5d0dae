/*
 * Hosts the payment web panel in its own activity and turns the panel's exits into activity
 * results. onCreate reads the launch extras into a PayWebViewViewPanel, and missing extras become
 * empty strings or false. pageBack, which the panel's back button reaches through
 * PayWebViewActivityIdeal, sets result code 55 with PAY_WEB_VIEW_BACK. removeAllFromParent
 * finishes the activity.
 */
package com.oblarix.sdk.utils.trade.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.oblarix.core.TinBaseActivity
import com.oblarix.core.widgets.abs_view_panel.ViewPanelProxy
import com.oblarix.core.widgets.abs_view_panel.ViewPanelRootView
import com.oblarix.sdk.R
import com.oblarix.sdk.utils.trade.PayWebViewActivityIdeal

//app 页面
open class PayWebViewActivityPanelTinBaseActivity : TinBaseActivity(), ViewPanelProxy, PayWebViewActivityIdeal {
    private var mRootContainer: ViewPanelRootView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tingle_chanel_seven_play_pay_webview_activity)
        mRootContainer = findViewById(R.id.mRootContainer)
        mRootContainer?.let {
            PayWebViewViewPanel(this, it)
                .setUrl(intent.getStringExtra("mUrl") ?: "")
                .setPayType(intent.getStringExtra("mPayType") ?: "")
                .isByHalf(intent.getBooleanExtra("isHalf", false))
                .setReferer(intent.getStringExtra("mReferer") ?: "")
                .addToParent(this)
        }
    }


    override fun onBackPressedSupport() {
        val lastViewPanel = mRootContainer?.getLastViewHolderContentView()
        // While the top panel has a non-null mPreView, the back press is consumed here: no result
        // is set and the activity stays open.
        if (lastViewPanel?.mPreView != null) {
            //block
            return
        }
        // The result is set before the default back handling, so the caller still receives it when
        // the activity closes.
        pageBack()
        super.onBackPressedSupport()
    }

    ///////////////////////////////////////////////////////////////////////////
    // 内部 Activity
    ///////////////////////////////////////////////////////////////////////////
    override fun pageBack() {
        val data = Intent()
        data.putExtra("PAY_WEB_VIEW_BACK", true)
        setResult(55, data)
    }

    override fun removeAllFromParent() {
        finish()
    }

    companion object {
        ///////////////////////////////////////////////////////////////////////////
        // 外部调用Activity
        ///////////////////////////////////////////////////////////////////////////
        @JvmStatic
        fun createIntent(
            mContext: Context,
            mReferer: String = "",
            mPayType: String = "",
            mUrl: String = "",
            isHalf: Boolean = false
        ): Intent {
            val intent = Intent(mContext, PayWebViewActivityPanelTinBaseActivity::class.java)
            intent.putExtra("mReferer", mReferer)
            intent.putExtra("mPayType", mPayType)
            intent.putExtra("mUrl", mUrl)
            intent.putExtra("isHalf", isHalf)
            return intent
        }

        @JvmStatic
        fun entry(mContext: Context, mReferer: String = "", mPayType: String = "", mUrl: String = "", isHalf: Boolean = false) {
            // startActivity returns no result, so the code-55 results reach a caller only if it
            // launches createIntent for a result itself.
            mContext.startActivity(createIntent(mContext,mReferer,mPayType, mUrl,isHalf))
        }
    }
}
