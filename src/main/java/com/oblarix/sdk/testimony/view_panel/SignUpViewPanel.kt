/*
 * Shows a sign-up form with account, password, confirm-password fields and an agreement checkbox,
 * all wired up in initView. Clicks are routed by view id. The register button runs onRegister,
 * which checks the input locally and then posts it to the register endpoint. A parsed AuthUser
 * goes to onLogInUser, which broadcasts completion, stores the user and closes the panels. The
 * agreement state lives in the host context, so that context must implement AuthEventProxy.
 */
package com.oblarix.sdk.testimony.view_panel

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
import com.oblarix.core.widgets.EditTextWithDelete
import com.oblarix.core.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.core.widgets.abs_view_panel.ViewPanelView
import com.oblarix.sdk.R
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.oblarix.sdk.testimony.AuthAnim
import com.oblarix.sdk.testimony.AuthEventProxy
import com.oblarix.sdk.testimony.receiver.AuthFinishReceiver
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.ChannelUtil

class SignUpViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {
    //用户名
    private var mAccountTv: EditTextWithDelete? = null

    //密码
    private var mPassTv: EditTextWithDelete? = null

    //确认密码
    private var mConfirmPassTv: EditTextWithDelete? = null

    //用户协议
    private var mCheckbox: CheckBox? = null

    override fun getLayoutId(): Int {
        return R.layout.tingle_register_account_v2_view_holder
    }

    override fun initView() {
        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.ext_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.cs_confirm_pass)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mCheckbox?.run {
            // The agreement flag is read from the host context here, and every change is written
            // back below; the cast throws ClassCastException if the context is not an
            // AuthEventProxy.
            isChecked = (mContext as AuthEventProxy).userIdeAgree()
        }
        mCheckbox?.run {
            setOnCheckedChangeListener { _, isChecked ->
                (mContext as AuthEventProxy).setUserIdeAgree(isChecked)
            }
        }
        // One listener, this panel, serves all five views and onClick tells them apart by id; an
        // id missing from the layout gives null and is skipped.
        val ids = intArrayOf(R.id.cs_page_back, R.id.cs_login, R.id.btn_tip, R.id.tv_server, R.id.tv_policy)

        for (i in ids.indices) {
            val btn = mContentView?.findViewById<View>(ids[i])

            btn?.setOnClickListener(this)
        }
    }

    private fun onRegister() {
        val acc = mAccountTv?.textString ?: ""
        val pass = mPassTv?.textString ?: ""
        val confirmPass = mConfirmPassTv?.textString ?: ""

        // Checks run in a fixed order and stop at the first failure, each with its own message:
        // agreement, then empty account or password, then empty confirmation, then mismatch. A
        // null checkbox makes this test false, so the agreement check is passed over. Example:
        // account "a", password "x1", confirmation "x2" with the box ticked passes the first three
        // checks and stops at the mismatch.
        if (mCheckbox?.isChecked?.not() == true) {
            Toast.makeText(mContext, mContext.getString(R.string.tingle_tip), Toast.LENGTH_LONG).show()
            return
        }

        if (acc.isEmpty() || pass.isEmpty()) {
            ToastView.toastInfo(mContext, Tingle.getContext().getString(R.string.tingle_str_name_or_password_not_null_hint))
            return
        }

        if (confirmPass.isEmpty()) {
            ToastView.toastInfo(mContext, Tingle.getContext().getString(R.string.tingle_str_comfirm_password_title))
            return
        }

        if (confirmPass != pass) {
            ToastView.toastInfo(mContext, Tingle.getContext().getString(R.string.tingle_str_password_unequal_hint))
            return
        }

        // A missing channel is sent as an empty inv value rather than leaving the parameter out.
        val channel = ChannelUtil.getChannel(mContext) ?: ""
        // Both the password and its confirmation are posted. The body is parsed into AuthUser:
        // success goes to onLogInUser, failure shows the server message, and cancel shows a
        // network error.
        HttpHelper.newInstance().url("/register").addParam("user", acc)
            .addParam("pass", pass).addParam("verify", confirmPass).addParam("inv", channel)
            .post(mContext, ClazzParse(AuthUser::class.java)) { resultCall ->
                resultCall.success {
                    onLogInUser(it)
                }
                resultCall.failure {
                    ToastView.toastInfo(Tingle.getContext(), it.msg)
                }
                resultCall.cancel {
                    ToastView.toastInfo(Tingle.getContext(), Tingle.getContext().getString(R.string.tingle_str_network_connection_exception))
                }
            }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        AuthAnim.enterInAnim(mPreView, mContentView)
    }

    override fun exitAnim() {

    }

    /**
     * Sends the finish broadcast first, then saves the user, shows the success message and hands
     * the user as JSON to the user event agent. Ends with removeAllFromParent, not the
     * removeFromParent used by the back button.
     */
    private fun onLogInUser(response: AuthUser) {
        val mLocalBroadcastManager = LocalBroadcastManager.getInstance(Tingle.getContext())
        // LocalBroadcastManager matches on the action and delivers only to receivers registered in
        // this process; the LogInFinish extra is true.
        val intent = Intent(Tingle.getContext(), AuthFinishReceiver::class.java)
        intent.action = "AuthFinishReceiver"
        intent.putExtra("LogInFinish", true)
        mLocalBroadcastManager.sendBroadcast(intent)

        AuthInfo.saveLogInUser(response)
        ToastView.toastInfo(mContext, Tingle.getContext().getString(R.string.tingle_str_register_success))
        Tingle.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        removeAllFromParent()
    }

    private fun onPolicy() {
        // Opens the policy page in a new panel titled with the app name, added over this panel's
        // content view.
        KKWebViewViewUserDealPanel(mContext, mParentView).setWebUrl(TinsApi.policyIdeal()).setTitleTxt(AppUtils.getAppName()).addToParent(mContentView)
    }

    private fun onServer() {
        KKWebViewViewUserDealPanel(mContext, mParentView).setWebUrl(TinsApi.serviceIdeal()).setTitleTxt(AppUtils.getAppName()).addToParent(mContentView)
    }

    /**
     * Fills the parent in both directions, centred.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            this.gravity = Gravity.CENTER
            this.height = FrameLayout.LayoutParams.MATCH_PARENT
            this.width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> {
                removeFromParent()
            }
            R.id.cs_login -> {
                onRegister()
            }
            // Only the three link views are debounced, so fast repeat taps do not open several web
            // panels. Back and register respond to every tap. btn_tip and tv_policy both open the
            // policy page.
            R.id.btn_tip -> if (DebouncingUtils.isValid(v)) {
                onPolicy()
            }
            R.id.tv_server -> if (DebouncingUtils.isValid(v)) {
                onServer()
            }
            R.id.tv_policy -> if (DebouncingUtils.isValid(v)) {
                onPolicy()
            }
        }
    }

    /**
     * The base removal runs from AuthAnim's exit callback rather than directly, so the view stays
     * in place while the animation plays.
     */
    override fun onRemove() {
        AuthAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }
}
