/*
 * Shows a web page in a box 60% of the screen high and 50% wide, headed by the app icon, a title
 * and an optional right-hand action, inside a panel that fills its parent. Callers set the url and
 * title with the chained setters before initView runs, because initView reads them once to fill
 * the header and start loading. After the page reports it has finished, the progress bar fades out
 * and a script turns the page black with white text. The back icon and the zone both close the
 * panel and destroy the web view, while the right-hand action clears the user and finishes the
 * activity.
 */
package com.oblarix.sdk.testimony.view_panel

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

import androidx.core.content.ContextCompat

import com.oblarix.core.utils.goneAlphaAnimation
import com.oblarix.core.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.core.widgets.abs_view_panel.ViewPanelView
import com.oblarix.sdk.R
import com.oblarix.sdk.browse.widget.KKWebView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.oblarix.sdk.testimony.AuthAnim
import com.oblarix.sdk.tingle.Tingle

class KKWebViewViewUserDealPanel(
    context: Context,
    mParentView: ViewGroup
) : AbsViewPanel(context, mParentView), View.OnClickListener {

    private var mProgressBar: ProgressBar? = null
    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebViewSw: TextView? = null
    private var mZone: View? = null
    private var mWebView: KKWebView? = null
    /**
     * These hold empty strings until the setters assign them. Nothing in this class assigns
     * rightTitle, so setUi keeps the right-hand text hidden.
     */
    private var url = ""
    private var leftTitle = ""
    private var rightTitle = ""

    init {
        mContentView?.visibility = View.GONE
    }

    override fun getLayoutId(): Int = R.layout.tingle_web_view_2_user

    fun setTitleTxt(leftTitle: String): KKWebViewViewUserDealPanel {
        this.leftTitle = leftTitle
        return this
    }

    override fun initView() {
        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)
        mIcon = mContentView?.findViewById(R.id.web_view_icon)
        mTitle = mContentView?.findViewById(R.id.web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)
        mZone = mContentView?.findViewById(R.id.mZone)



        // The dim tint on the zone is applied 500 ms after the views are built, not straight away.
        mZone?.postDelayed({
            mZone?.setBackgroundColor(
                ContextCompat.getColor(
                    Tingle.getContext(),
                    R.color.tingle_blackAlpha55
                )
            )
        }, 500)

        mContentView?.findViewById<View>(R.id.mUserContent)?.let { v ->
            val lp = v.layoutParams
            // The box takes 60% of the screen height and 50% of its width. For example, a 1920 by
            // 1080 screen gives a box 1152 high and 540 wide.
            lp?.height = (ScreenUtils.getScreenHeight() * 0.6f).toInt()
            lp?.width = (ScreenUtils.getScreenWidth() * 0.5f).toInt()
            v.layoutParams = lp
        }

        mWebView?.setBackgroundColor(Color.TRANSPARENT)
        mWebView?.background?.setAlpha(0)
        setUi()
        Log.d(TAG, "initView: $url")
        // The url is read only here, so setWebUrl must be called before initView. Calling it later
        // does not reload the page.
        mWebView?.withLoad(url)
        arrayOf(
            R.id.img_web_view_back,
            R.id.tv_web_view_sw,
            R.id.mZone
        ).forEach { id ->
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }

        // Any exception from the styling step is printed and swallowed, so initView still
        // completes.
        try {
            onWebViewStyle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 注入样式
     */
    private fun onWebViewStyle() {
        // This retries every 500 ms for as long as the page reports it has not finished. If
        // mWebView is null, the comparison is not false, so the method falls through at once.
        if (mWebView?.onPageFinished == false) {
            mWebView?.postDelayed({
                onWebViewStyle()
            }, 500)
            return
        }
        mProgressBar?.goneAlphaAnimation()
        injectJs()
    }

    /**
     * 注入js
     */
    private fun injectJs() {
        //网页黑色背景白色字体
        mWebView?.evaluateJavascript("document.body.style.backgroundColor=\"black\";document.body.style.color=\"white\";", null)
    }

    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle

        if (rightTitle.isEmpty()) mWebViewSw?.visibility = View.GONE else mWebViewSw?.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back, R.id.mZone -> removeFromParent()

            R.id.tv_web_view_sw -> {
                // This branch needs the panel to be built with an Activity context, or the cast
                // throws.
                val activity = mContext as Activity
                Tingle.userEvent().userClear(activity)
                activity.finish()
            }

            else -> {
            }
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        AuthAnim.enterInAnim(mPreView, mContentView)
    }

    /**
     * This is left empty because onRemove runs the exit animation.
     */
    override fun exitAnim() {
    }

    override fun onRemove() {
        // The base removal runs only once the exit animation calls back.
        AuthAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }

    override fun removeFromParent() {
        // The web view is destroyed after the base class has removed the panel.
        super.removeFromParent()
        mWebView?.onDestroy()
    }

    fun setWebUrl(url: String): KKWebViewViewUserDealPanel {
        this.url = url
        return this
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val lp = super.layoutParams()
        // Both dimensions match the parent, so the panel covers the whole parent and the sized box
        // sits inside it.
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        return lp
    }

    companion object {
        private const val TAG = "V2WebViewViewHold"

    }
}
