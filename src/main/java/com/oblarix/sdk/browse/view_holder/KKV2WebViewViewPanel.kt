/*
 * Shows a web page panel with the app icon, a left title, an optional right-hand text button, and
 * a progress bar that fades once the page finishes loading. Callers set the title and URL through
 * the chained setters before initView runs, because initView binds the views, fills them from
 * those fields and starts the load. On entry the panel fades the previous panel out while it
 * slides in. Both removal paths destroy the web view after the base class detaches the panel.
 */
package com.oblarix.sdk.browse.view_holder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.oblarix.core.utils.goneAlphaAnimation
import com.oblarix.core.utils.visibleFromLeftAnimation
import com.oblarix.core.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.core.widgets.abs_view_panel.ViewPanelView
import com.oblarix.sdk.R
import com.oblarix.sdk.browse.widget.KKWebView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.oblarix.sdk.tingle.Tingle

class KKV2WebViewViewPanel(
    context: Context,
    mParentView: ViewGroup
) :
    AbsViewPanel(context, mParentView), View.OnClickListener {
    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebView: KKWebView? = null
    private var mWebViewSw: TextView? = null
    private var mProgressBar: ProgressBar? = null

    private var isHalfWidth: Boolean = false

    init {
        // The content view starts hidden; enterInAnim reveals it with the slide-in animation.
        mContentView?.visibility = View.GONE
    }

    // Polls until the page has finished loading, then hides the progress bar
    private fun onWebViewStyle() {
        // A null web view makes this comparison false, so the bar is hidden at once. Otherwise the
        // check repeats every 500 ms until onPageFinished becomes true.
        if (mWebView?.onPageFinished == false) {
            mWebView?.postDelayed({
                onWebViewStyle()
            }, 500)
        } else {
            mProgressBar?.goneAlphaAnimation()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_july_web_view_2
    }

    override fun initView() {
        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)
        mIcon = mContentView?.findViewById(R.id.web_view_icon)
        mTitle = mContentView?.findViewById(R.id.web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)
        // Clearing both the colour and the background alpha lets whatever lies behind the panel
        // show through the page.
        mWebView?.setBackgroundColor(Color.TRANSPARENT)
        mWebView?.background?.alpha = 0
        setUi()
        Log.d(TAG, "initView: $url")
        mWebView?.withLoad(url)
        for (id in intArrayOf(
            R.id.img_web_view_back,
            R.id.tv_web_view_sw
        )) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }
        // The try only covers this first check; the delayed re-checks run later from the view's
        // message queue, outside it.
        try {
            onWebViewStyle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    private var leftTitle = ""

    /**
     * Returns this so the call can be chained with setWebUrl before the panel is attached.
     */
    fun setTitleTxt(leftTitle: String): KKV2WebViewViewPanel {
        this.leftTitle = leftTitle
        return this
    }

    private var rightTitle = ""

    private var url = ""

    fun setWebUrl(url: String): KKV2WebViewViewPanel {
        this.url = url
        return this
    }

    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle
        // With no right title the text button is removed from the layout entirely, so it cannot be
        // tapped.
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Half width truncates toward zero, e.g. a 1081 px screen gives 540.5, stored as 540 px.
        // Height always fills the parent.
        params.width = if (isHalfWidth) {
            (ScreenUtils.getScreenWidth() * 0.5f).toInt()
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
        return params
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {

        // Unlike KKWebViewViewPanel, this panel fades out the previous panel instead of leaving it
        // untouched beneath.
        mPreView?.goneAlphaAnimation()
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
        // The web view is destroyed only after the base class has detached the panel; the
        // single-panel removal below follows the same order.
        mWebView?.onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mWebView?.onDestroy()
    }

    companion object{
        private const val TAG = "V2WebViewViewHold"
    }

}
