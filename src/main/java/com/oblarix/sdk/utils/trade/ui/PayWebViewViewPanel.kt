/*
 * Shows a payment page in a PayWebView under a header with the app's icon and name, sized either
 * to the full screen or to its start-side half. Setters chained before the panel is added hold the
 * referer, pay type, URL and half flag, and initView passes them to the web view. The page's pay
 * result becomes an activity result under PayWebViewResult with code 55. Each removal path
 * destroys the web view after the base class detaches the panel.
 */
package com.oblarix.sdk.utils.trade.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.oblarix.core.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.sdk.R
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.oblarix.sdk.utils.trade.PayWebViewActivityIdeal
import com.oblarix.sdk.utils.trade.ui.widgets.PayWebView

/**
 * webview 访问 比较特殊
 *
 * 内部包括view 显示和 交互的需求
 */
class PayWebViewViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {
    //内部View
    private var mPayWebView: PayWebView? = null

    //data
    private var mReferer: String = ""
    private var mPayType: String = ""
    private var mUrl: String = ""
    private var isHalf: Boolean = false


    ///////////////////////////////////////////////////////////////////////////
    // Tool Method
    ///////////////////////////////////////////////////////////////////////////
    private fun setOnResult(setStatus: Boolean) {
        (mContext as Activity).setResult(55, Intent().putExtra("PayWebViewResult", setStatus))
    }


    ///////////////////////////////////////////////////////////////////////////
    // Extend Method
    ///////////////////////////////////////////////////////////////////////////
    override fun getLayoutId(): Int = R.layout.tingle_chanel_seven_play_pay_web_view

    /**
     * mReferer, mPayType and mUrl are read here only once, so setters called after initView do not
     * reach the loaded page. setOnResult casts mContext to Activity, so the panel must be created
     * with an activity context.
     */
    override fun initView() {
        //NOTE view.context != context (当 view 在 parent viewGroup包裹后，view 的 context 会是 ContextThemeWrapper)
        mContentView?.findViewById<ImageView>(R.id.web_view_icon)?.setImageResource(AppUtils.getAppIconId())
        mContentView?.findViewById<TextView>(R.id.web_view_title)?.text = AppUtils.getAppName()
        val webContainer = mContentView?.findViewById<ViewGroup>(R.id.web_container)
        this.mPayWebView = PayWebView(mContext)
        // The page's answer is the activity's result, and the page closes.
        mPayWebView?.onPayResult = { setOnResult(it); removeAllFromParent() }
        webContainer?.addView(mPayWebView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mPayWebView?.withLoad(mReferer, mPayType, mUrl)

        // Only the back icon is wired to onClick; the array form lets more ids share the same
        // listener.
        intArrayOf(R.id.img_web_view_back).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    //根据 类型定义 layoutParams
    fun isByHalf(isHalf: Boolean): PayWebViewViewPanel {
        this.isHalf = isHalf
        return this
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        // On a 1080 by 2340 screen, half mode gives a 540 by 2340 panel at the start edge, while
        // full mode takes the whole 1080 by 2340.
        return if (isHalf) {
            params.gravity = Gravity.START
            params.height = ScreenUtils.getAppScreenHeight()
            params.width = (ScreenUtils.getAppScreenWidth() * 0.5F).toInt()
            params
        } else {
            params.height = ScreenUtils.getAppScreenHeight()
            params.width = ScreenUtils.getAppScreenWidth()
            params
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> {
                // Only a host that implements PayWebViewActivityIdeal gets pageBack and its back
                // result; any other context just loses the panel.
                if (mContext is PayWebViewActivityIdeal) {
                    (mContext as PayWebViewActivityIdeal).pageBack()
                }
                removeFromParent()
            }
        }
    }

    /**
     * Adds nothing beyond the base handling of lifecycle events.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // Destroying the web view after the base class removes the panel frees it on both the
        // single and the full removal path.
        mPayWebView?.onDestroy()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mPayWebView?.onDestroy()
    }
    ///////////////////////////////////////////////////////////////////////////
    // Builder
    ///////////////////////////////////////////////////////////////////////////
    fun setReferer(mReferer: String): PayWebViewViewPanel {
        this.mReferer = mReferer
        return this
    }

    fun setPayType(mPayType: String): PayWebViewViewPanel {
        this.mPayType = mPayType
        return this
    }

    fun setUrl(mUrl: String): PayWebViewViewPanel {
        this.mUrl = mUrl
        return this
    }
}
