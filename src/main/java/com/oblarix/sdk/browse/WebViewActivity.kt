/*
 * Hosts one web page panel in a full activity. onCreate reads two titles, a URL and a half-width
 * flag from the launching intent, builds a KKWebViewViewPanel in the root container and attaches
 * it. The companion helpers write those extras under the same keys, so createIntent and onCreate
 * must stay in step. The activity also acts as the panel proxy: removing all panels closes it, and
 * it ignores back presses while the last panel still has a previous view.
 */
package com.oblarix.sdk.browse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.oblarix.core.TinBaseActivity
import com.oblarix.core.widgets.abs_view_panel.ViewPanelProxy
import com.oblarix.core.widgets.abs_view_panel.ViewPanelRootView
import com.oblarix.sdk.R
import com.oblarix.sdk.browse.view_holder.KKWebViewViewPanel

class WebViewActivity : TinBaseActivity(), ViewPanelProxy {
    private var mWebView: KKWebViewViewPanel? = null
    private var mRootContainer: ViewPanelRootView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tingle_july_web_view_frame)
        // The panel is only created when the root container is found; otherwise every later
        // mWebView call is skipped by the null-safe calls.
        mRootContainer = findViewById(R.id.mRootContainerFrame)
        mRootContainer?.run {
            mWebView = KKWebViewViewPanel(this@WebViewActivity, this)
        }
        // Missing extras fall back to empty strings and false. All four are assigned before
        // addToParent because the panel's initView and layoutParams read them.
        mWebView?.url = this.intent.getStringExtra("url")?:""
        mWebView?.rightTitle = this.intent.getStringExtra("rightTitle")?:""
        mWebView?.leftTitle = this.intent.getStringExtra("leftTitle")?:""
        mWebView?.isHalfWidth = this.intent.getBooleanExtra("isHalfWidth",false)
        mWebView?.addToParent(this)
        findViewById<View>(R.id.mFrame).setOnClickListener {
            finish()
        }
    }

    override fun onBackPressedSupport() {
        this.mRootContainer?.run {
            // A non-null mPreView on the last panel causes the press to be consumed and ignored;
            // with no root container the default handling runs.
            if(this.lastViewHolderContentView?.mPreView != null){
                return
            }else{
                super.onBackPressedSupport()
            }
        }?:super.onBackPressedSupport()
    }

    override fun removeAllFromParent() {
        finish()
    }

    companion object {
        @JvmStatic
        fun entry(
            mContext: Context,
            leftTitle: String = "",
            rightTitle: String = "",
            url: String = ""
        ) {
            // entry always opens the full-width layout, since it passes false for isHalfWidth.
            mContext.startActivity(
                createIntent(mContext, leftTitle, rightTitle,false, url)
            )
        }

        @JvmStatic
        fun entryForResult(
            mActivity: Activity,
            leftTitle: String = "",
            rightTitle: String = "",
            isHalfWidth:Boolean = false,
            url: String = "",
            requestCode: Int
        ) {
            createIntent(
                mActivity, leftTitle, rightTitle,isHalfWidth, url
            ).run {
                this.putExtra("isHalfWidth",isHalfWidth)
                // A new task would hand the caller a cancelled result at once.
                this.removeFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mActivity.startActivityForResult(this, requestCode)
            }
        }

       @JvmStatic
        fun createIntent(
            mContext: Context,
            leftTitle: String = "",
            rightTitle: String = "",
            isHalfWidth:Boolean = false,
            url: String = ""
        ): Intent {
            return Intent(mContext, WebViewActivity::class.java).run {
                this.putExtra("leftTitle", leftTitle)
                this.putExtra("rightTitle", rightTitle)
                this.putExtra("url", url)
                this.putExtra("isHalfWidth", isHalfWidth)
                // FLAG_ACTIVITY_NEW_TASK lets callers start the activity from a non-activity
                // Context, such as the application context; entryForResult takes it off again.
                this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }

}
