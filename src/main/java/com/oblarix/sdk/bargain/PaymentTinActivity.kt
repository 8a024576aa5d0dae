/*
 * Hosts a payment panel as its own activity. entry() packs a PlayingParam into the intent, and
 * onCreate() reads it back and attaches a PaymentViewPanel to the root container. The activity
 * closes on a tap on the paying zone, when the panel asks to be removed, or on back. Whenever it
 * is destroyed, it reports that paying has ended.
 */
package com.oblarix.sdk.bargain

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.oblarix.core.TinBaseActivity
import com.oblarix.core.data_clzz.play_param.PlayingParam
import com.oblarix.core.widgets.abs_view_panel.ViewPanelProxy
import com.oblarix.core.widgets.abs_view_panel.ViewPanelRootView
import com.oblarix.sdk.R
import com.oblarix.sdk.bargain.view_panel.PaymentViewPanel
import com.oblarix.sdk.tingle.Tingle

/**
 * 支付浮层处理
 */
class PaymentTinActivity : TinBaseActivity(), ViewPanelProxy {
    private var mRootContainer: ViewPanelRootView? = null

    companion object {

        @JvmStatic
        fun entry(mActivity: Activity, mParam: PlayingParam) {
            mActivity.startActivity(Intent(mActivity, PaymentTinActivity::class.java).apply {
                putExtra("mParam", mParam)
            })
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tingle_july_pay_activity_frame)

        // The cast does not allow null, so starting this activity without entry() and its extra
        // throws here.
        val mParam = intent.getSerializableExtra("mParam") as PlayingParam
        mRootContainer = findViewById(R.id.mPayingContainer)

        mRootContainer?.also { mRootViewContainer ->
            PaymentViewPanel(this, mRootViewContainer).also { mActivityPanel ->
                mActivityPanel.setParam(mParam)
                mActivityPanel.addToParent(this)
            }

        }

        findViewById<View>(R.id.mPayingZone)?.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Tingle.onPaying().payingEnd()
    }

    override fun removeAllFromParent() {
        finish()
    }

    override fun onBackPressedSupport() {
        mRootContainer?.run {
            // Back is swallowed while the last panel still has a previous view to return to;
            // otherwise the activity closes.
            if (lastViewHolderContentView?.mPreView != null) {
                return // 还有前置界面，不关闭
            }
        }
        super.onBackPressedSupport()
    }
}
