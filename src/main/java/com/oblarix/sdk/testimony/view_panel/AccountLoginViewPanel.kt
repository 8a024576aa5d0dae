/*
 * A login panel that checks the account and password fields, posts them to "/login" and, on
 * success, ends the host activity. Each edit to either field sets the login button's selected
 * state from check(). A single click handler dispatches by view id: register and forget go to host
 * callbacks, and the contact entry opens PresentPackActivity. A login first asks the onPolicyAgree
 * hook, then sends the request. On success it broadcasts a local finish event, saves the user,
 * reports it as JSON and finishes the activity. initView must run before the fields are used.
 */
package com.oblarix.sdk.testimony.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.core.data_clzz.AuthUser
import com.oblarix.core.utils.ToastView
import com.oblarix.core.widgets.EditTextWithDelete
import com.oblarix.core.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.core.widgets.abs_view_panel.ViewPanelView
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.PresentPackActivity
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.oblarix.sdk.testimony.AuthEventProxy
import com.oblarix.sdk.testimony.receiver.AuthFinishReceiver
import com.oblarix.sdk.tingle.Tingle

class AccountLoginViewPanel(context: Context, mParentView: ViewGroup) :
        AbsViewPanel(context,mParentView)
        , View.OnClickListener {

    /**
     * Null until initView binds them; every use goes through safe calls, so before binding they
     * read as empty text.
     */
    private var loginAccount:EditTextWithDelete? = null
    private var loginPass:EditTextWithDelete? = null
    private var btnLogin:TextView? = null

    var registerAction: (() -> Unit)? = null
    var forgetAction: (() -> Unit)? = null
    /**
     * Asked before each login request; returning false stops the request, and a null hook counts
     * as agreement.
     */
    var onPolicyAgree: (() -> Boolean)? = null

    /**
     * Only empties the two input fields; the saved account list is left as it is.
     */
    fun clear(){
        loginPass?.setText("")
        loginAccount?.setText("")
    }

    override fun initView() {

        loginPass = mContentView?.findViewById(R.id.ext_pass)
        loginAccount = mContentView?.findViewById(R.id.ext_account)

        // Prefills only when the host is an AuthEventProxy reporting isAuthLogin, using the first
        // saved account; a null user name gives empty text.
        if(mContext is AuthEventProxy && (mContext as AuthEventProxy).isAuthLogin()){
            val userList = AuthInfo.getAccountList()
            if(userList.isNotEmpty()){
                loginAccount?.setText((userList[0].user) ?: "")
            }
        }

        btnLogin = mContentView?.findViewById(R.id.btn_login)


        // After every edit to either field, the button's selected state is set from check(), so it
        // turns on only when both fields hold text.
        loginAccount?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }

        loginPass?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }

        // All four views share this listener, and onClick tells them apart by id; an id missing
        // from the layout is skipped by the safe call.
        intArrayOf(R.id.contact_sever, R.id.ll_forget, R.id.ll_register, R.id.btn_login).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_account_v2_login_view_holder
    }

    /**
     * Returns true only when both fields are non-empty, with no trimming, so a password of "  "
     * counts; "abc"/"" gives false.
     */
    private fun check():Boolean{
        val pass = loginPass?.textString ?: ""

        if(pass.isNotEmpty()){
            val user = loginAccount?.textString ?: ""
            return user.isNotEmpty()
        }

        return false
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Makes the content visible at once, with no animation.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.contact_sever ->{
                // Drops repeated taps on the same view that come within the debounce window.
                if (DebouncingUtils.isValid(v)) {
                    showContactSever()
                }
            }

            R.id.ll_register->{
                 registerAction?.invoke()
            }

            R.id.ll_forget ->{
                forgetAction?.invoke()
            }

            R.id.btn_login ->{
                // The fields are checked again here because the selected state only changes how
                // the button looks and does not block clicks.
                if (check()) {
                    onLogin()
                }
            }
        }
    }

    private fun showContactSever() {
        PresentPackActivity.entry(mContext)
    }

    private fun onLogin() {

        val policyAgree = onPolicyAgree?.invoke() ?: true
        if (!policyAgree) {
            return
        }

        // Sends user and pass as request parameters; failure shows the server's msg, and cancel
        // shows the network-interruption hint.
        HttpHelper.newInstance().apply {
            url("/login")
            addParam("user", loginAccount?.textString ?: "")
            addParam("pass", loginPass?.textString ?: "")
        }.post(mContext, ClazzParse(AuthUser::class.java)) { res ->
            res.success {
                onLogInUser(it)
            }

            res.failure {
                ToastView.toastInfo(mContext, it.msg)
            }

            res.cancel {
                ToastView.toastInfo(mContext, Tingle.getContext().getString(R.string.tingle_str_network_intgerruption_and_check__hint))
            }
        }
    }

    /**
     * The order is: broadcast a finish event to receivers registered for "AuthFinishReceiver",
     * save the user, notify the user-event callback, then finish; mContext must be an Activity for
     * the final cast.
     */
    private fun onLogInUser(response: AuthUser) {

        LocalBroadcastManager.getInstance(Tingle.getContext()).apply {
            val intent = Intent(Tingle.getContext(), AuthFinishReceiver::class.java)
            intent.action = "AuthFinishReceiver"
            intent.putExtra("LogInFinish", true)
            sendBroadcast(intent)
        }

        AuthInfo.saveLogInUser(response)

        // The callback gets the AuthUser serialised by Gson, not the object itself.
        Tingle.userEvent().onLogInCallBack(GsonUtils.toJson(response))

        (mContext as Activity).finish()
    }
}
