/*
 * A full-screen login panel that offers a one-tap guest login behind an agreement checkbox. It
 * also links to the terms, privacy and policy pages and can switch to account login. initView
 * wires the checkbox state and six buttons to onClick, which dispatches by view id. A guest click
 * posts to "/tourist", and on success onLogInUser broadcasts completion, stores the user, fires
 * the user-event callback and finishes the host activity. AuthAnim handles the entry and exit
 * animations, and removal waits until the exit animation ends.
 */
package com.oblarix.sdk.testimony.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.core.data_clzz.AuthUser
import com.oblarix.core.jin_equips.TinsApi
import com.oblarix.core.utils.ToastView
import com.oblarix.core.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.core.widgets.abs_view_panel.ViewPanelView
import com.oblarix.sdk.R
import com.oblarix.sdk.browse.WebViewActivity
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.oblarix.sdk.testimony.AuthAnim
import com.oblarix.sdk.testimony.AuthEventProxy
import com.oblarix.sdk.testimony.receiver.AuthFinishReceiver
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.ChannelUtil

/**
 * 快速认证界面
 */
class FastAuthViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {

    private var mCheckBox: CheckBox? = null
    /**
     * Set by the owner and invoked just before the panel removes itself on the account-login
     * button; when null, pressing that button only removes the panel.
     */
    var onAccountLogin: (() -> Unit)? = null

    /**
     * 登录成功后--这里接收到有登录的用户对象。
     * 先广播登录完成，再保存起来，
     * 然后告知用户事件回调用户信息更新了，
     * 最后关闭页面。
     */
    private fun onLogInUser(response: AuthUser) {
        // The broadcast goes out before the activity is finished. LocalBroadcastManager delivers
        // by matching the action against registered filters, so receivers depend on the
        // "AuthFinishReceiver" action string.
        LocalBroadcastManager.getInstance(Tingle.getContext()).sendBroadcast(Intent(Tingle.getContext(), AuthFinishReceiver::class.java).apply {
            action = "AuthFinishReceiver"
            putExtra("LogInFinish", true)
        })
        AuthInfo.saveLogInUser(response)
        ToastView.toastInfo(mContext, mContext.getString(R.string.tingle_str_login_success_hint))
        // The callback receives the whole AuthUser serialized to a JSON string, not the object.
        Tingle.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    /**
     * 政策意理
     */
    private fun onPolicy() {
        KKWebViewViewUserDealPanel(mContext, mParentView).setWebUrl(TinsApi.policyIdeal()).setTitleTxt(AppUtils.getAppName()).addToParent(mContentView)
    }

    /**
     * 游客登录请求
     */
    private fun touristLogin() {
        // A null channel is sent as an empty "inv" value. A failure toasts the server's message,
        // and a cancel toasts the generic network-error text.
        HttpHelper.newInstance().url("/tourist").addParam("inv", ChannelUtil.getChannel(mContext) ?: "").post(mContext, ClazzParse(AuthUser::class.java)) { res ->
            res.success { onLogInUser(it) }
            res.failure { ToastView.toastInfo(Tingle.getContext(), it.msg) }
            res.cancel { ToastView.toastInfo(Tingle.getContext(), Tingle.getContext().getString(R.string.tingle_str_network_connection_exception)) }
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        AuthAnim.enterInAnim(mPreView, mContentView)
    }

    /**
     * Left empty so the exit animation runs only once, from onRemove.
     */
    override fun exitAnim() {
        //退出动画在 onRemove 中处理
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_fast_login_dialog
    }

    override fun initView() {
        // The nullable cast yields null if the layout lacks this view; the later checkbox uses are
        // null-safe.
        mCheckBox = mContentView?.findViewById(R.id.main_july_mobile_reg_rb) as CheckBox?
        mCheckBox?.isChecked = (mContext as AuthEventProxy).userIdeAgree()
        intArrayOf(R.id.btn_dialog_s, R.id.btn_mobile_reg_clause, R.id.btn_mobile_reg_policy, R.id.btn_dialog, R.id.btn_tip, R.id.play_page_back).forEach {
            mContentView?.findViewById<View?>(it)?.setOnClickListener(this)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        val id = v?.id
        when {
            /*返回*/
            id == R.id.play_page_back -> removeFromParent()
            /*快速登录*/
            id == R.id.btn_dialog_s -> {
                // Only an explicitly unchecked box blocks the login. A missing checkbox makes this
                // comparison false, so the guest login still proceeds.
                if (mCheckBox?.isChecked == false) {
                    Toast.makeText(Tingle.getContext(), Tingle.getContext().resources.getString(R.string.tingle_tip), Toast.LENGTH_LONG).show()
                    return
                }
                touristLogin()
            }
            /*服务条款*/
            id == R.id.btn_mobile_reg_clause -> WebViewActivity.entry(mContext, Tingle.getContext().getString(R.string.tingle_str_service_terms), url = TinsApi.serviceIdeal())
            /*隐私政策*/
            id == R.id.btn_mobile_reg_policy -> WebViewActivity.entry(mContext, Tingle.getContext().getString(R.string.tingle_str_privacy_policy), url = TinsApi.registerProtocol())
            /*账号登录*/
            id == R.id.btn_dialog -> {
                onAccountLogin?.invoke()
                removeFromParent()
            }
            /*关于*/
            id == R.id.btn_tip -> if (v != null && DebouncingUtils.isValid(v)) onPolicy()
        }
    }

    override fun onRemove() {
        // super.onRemove runs in the animation's completion callback, so the view stays attached
        // until the exit animation finishes.
        AuthAnim.exitAnim(mContentView) { super.onRemove() }
    }
}
