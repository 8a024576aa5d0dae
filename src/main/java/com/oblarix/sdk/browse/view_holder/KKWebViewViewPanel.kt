/*
 * Shows a web page panel with the app icon, a left title and an optional right-hand text button,
 * loading url when the base class calls initView. The host sets the public url, title and
 * isHalfWidth fields first, as WebViewActivity does, because initView and layoutParams read them.
 * The back button removes only this panel, while the right-hand button ends the hosting activity.
 * Both removal paths destroy the web view after detaching.
 */
package com.oblarix.sdk.browse.view_holder

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.oblarix.core.utils.visibleFromLeftAnimation
import com.oblarix.core.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.core.widgets.abs_view_panel.ViewPanelView
import com.oblarix.sdk.R
import com.oblarix.sdk.browse.widget.KKWebView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.oblarix.sdk.tingle.Tingle

class KKWebViewViewPanel(
    context: Context,
    mParentView: ViewGroup
) :
    AbsViewPanel(context, mParentView), View.OnClickListener {
    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebView: KKWebView? = null
    private var mWebViewSw: TextView? = null
    var isHalfWidth: Boolean = false

    init {
        // Kept hidden until enterInAnim slides it in from the left.
        mContentView?.visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_july_web_view_1
    }

    override fun initView() {
        mIcon = mContentView?.findViewById(R.id.img_web_view_icon)
        mTitle = mContentView?.findViewById(R.id.tv_web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)
        setUi()
        mWebView?.withLoad(url)
        for (id in intArrayOf(
            R.id.img_web_view_back,
            R.id.tv_web_view_sw
        )) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }

    }


    var leftTitle = ""

    var rightTitle = ""


    var url = ""

    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle
        // An empty right title hides the button, so the panel then offers only the back action.
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        // At half width the panel takes half the screen, e.g. 720 px on a 1440 px screen,
        // truncated to a whole pixel. Height always fills the parent.
        params.width = if (isHalfWidth) {
            (ScreenUtils.getScreenWidth() * 0.5f).toInt()
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
        return params
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // The previous panel passed in as mPreView is not touched here.
        mContentView?.visibleFromLeftAnimation()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> {
                removeFromParent()
            }
            R.id.tv_web_view_sw -> {
                (mContext as Activity).run {
                    Tingle.userEvent().userClear(this)
                    this.finish()
                }
            }
        }
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // Called after super, so the panel is detached before its web view is destroyed.
        mWebView?.onDestroy()
    }

}
