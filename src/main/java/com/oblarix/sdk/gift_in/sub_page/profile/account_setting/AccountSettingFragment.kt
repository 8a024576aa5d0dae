/*
 * Lets the user rename the account by submitting a new name together with a password. When the
 * view is created, it first asks "/editPwdInfo" whether a password exists and shows the current
 * name. If a password exists, the save button appears. If not, it shows AccountSettingPop, and
 * when that closes the user either goes to PasswordSettingFragment or leaves the page. Saving
 * posts to "/editAccount" and, on success, writes the new name into the stored account list before
 * closing.
 */
package com.oblarix.sdk.gift_in.sub_page.profile.account_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.oblarix.core.TinBaseFragment
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.core.utils.ToastView
import com.oblarix.core.widgets.EditTextWithDelete
import com.oblarix.core.widgets.loading_layout.LoadingLayout
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.profile.password_setting.PasswordSettingFragment
import com.oblarix.sdk.library.xpopup.XPopup
import com.oblarix.sdk.library.xpopup.core.BasePopupView
import com.oblarix.sdk.library.xpopup.interfaces.SimpleCallback
import com.oblarix.sdk.tingle.Tingle

import org.json.JSONObject

class AccountSettingFragment : TinBaseFragment() {

    companion object {
        /**
         * Puts the title in the arguments Bundle so onCreate can read it back, falling back to ""
         * when it is absent.
         */
        fun newInstance(title: String) = AccountSettingFragment().apply {
            arguments = Bundle().apply {
                putString("title", title)
            }
        }
    }

    /**
     * Becomes the back-navigation label in onInitView.
     */
    private var mTitle = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("title") ?: ""
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_account_setting_fragment
    }

    private var mLoadingIcon: View? = null
    private var mLoading: LoadingLayout? = null
    private var mAccountPri: TextView? = null
    private var mInputAccountNew: EditTextWithDelete? = null
    private var mSettingPassWord: EditTextWithDelete? = null
    private var mKeep: TextView? = null

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView>(R.id.mNavBack).apply {
            text = mTitle
            setOnClickListener { pop() }
        }
        mLoadingIcon = view.findViewById(R.id.mLoadingIcon)
        mLoading = view.findViewById(R.id.mLoading)
        mAccountPri = view.findViewById(R.id.mAccountPri)
        mInputAccountNew = view.findViewById(R.id.account_setting_input_account_new)
        mSettingPassWord = view.findViewById(R.id.account_setting_pass_word)
        mKeep = view.findViewById(R.id.keep)
        mKeep?.setOnClickListener {
            onKeep()
        }
        // Stays hidden until onEditPwdInfo reports that a password is already set, so saving is
        // only possible in that case.
        mKeep?.visibility = View.GONE
        // Runs on every view creation; onSupportVisible adds later fetches only after the
        // no-password case.
        requestPwInfo()
    }


    /**
     * Checks the new name first and then the password, and shows only the first missing field's
     * message. The spinner is hidden before the result is examined, so success, failure and cancel
     * all clear it.
     */
    private fun onKeep() {
        val inputAccountNewStr = mInputAccountNew?.getTextString() ?: ""
        val settingPwdStr = mSettingPassWord?.getTextString() ?: ""
        if (inputAccountNewStr.isEmpty()) {
            ToastView.toastInfo(_mActivity, Tingle.getContext().getString(R.string.tingle_account_setting_input_account_new))
            return
        }
        if (settingPwdStr.isEmpty()) {
            ToastView.toastInfo(_mActivity, Tingle.getContext().getString(R.string.tingle_account_setting_input_pass_word))
            return
        }
        mLoadingIcon?.visibility = View.VISIBLE

        HttpHelper.newInstance()
                .url("/editAccount")
                .addParam("pwd", settingPwdStr)
                .addParam("nick", inputAccountNewStr)
                .postString(requireContext()) { result ->
                    mLoadingIcon?.visibility = View.GONE
                    // On success, the first stored account whose userid equals the logged-in
                    // user's id gets the new name. Later duplicates stay as they are, and if
                    // nothing matches, the list is saved back unchanged.
                    result.successRaw {
                        // Update the stored account name of the logged-in user
                        val accountList = AuthInfo.getAccountList()
                        val loginUserInfo = Tingle.userEvent().loginUserInfo()
                        var currentUid = loginUserInfo?.userid ?: ""
                        for (index in accountList.indices) {
                            val userid = accountList[index].userid ?: ""
                            if (userid == currentUid) {
                                accountList[index].user = inputAccountNewStr
                                break
                            }
                        }
                        // Writes the whole list back whether or not an entry changed.
                        AuthInfo.setAccounts(accountList)
                        ToastView.toastInfo(_mActivity, Tingle.getContext().getString(R.string.tingle_account_setting_succeed))
                        pop()
                    }
                    result.failure {
                        ToastView.toastInfo(_mActivity, it.msg)
                    }
                    result.cancel {
                        ToastView.toastInfo(_mActivity, Tingle.getContext().getString(R.string.tingle_str_not_network))
                    }
                }
    }

    /**
     * Set once by showPop and never cleared, so the popup is built at most once per fragment
     * instance; the dismiss callback reads its tips_pw choice.
     */
    private var accountSettingPop: AccountSettingPop? = null

    override fun onSupportVisible() {
        super.onSupportVisible()
        // isFirstRequestPw becomes true only when no password was set. Every later return to this
        // page then re-fetches the status, for example after coming back from password settings.
        // On the first display it is still false, so onInitView's request is not duplicated.
        if (isFirstRequestPw) {
            requestPwInfo()
        }
    }

    private var isFirstRequestPw = false
    /**
     * The loading layout shows a spinner until the reply arrives. A parsed success switches it to
     * content. Failure shows the server's message, and cancel shows the no-network text.
     */
    private fun requestPwInfo() {
        mLoading?.let {
            it.showLoading()
        }
        HttpHelper.newInstance()
                .url("/editPwdInfo")
                .postString { result ->
                    result.successRaw {
                        try {
                            // JSONObject throws if the body is not JSON or lacks an "info" object;
                            // the catch below turns that into the data-exception error, and
                            // showContent is skipped.
                            onEditPwdInfo(it)
                            mLoading?.showContent()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            mLoading?.let {
                                it.setMErrorText(Tingle.getContext().getString(R.string.tingle_data_exception))
                            }
                            mLoading?.showError()
                        }
                    }
                    result.failure { error ->
                        mLoading?.let {
                            it.setMErrorText(error.msg)
                        }
                        mLoading?.showError()
                    }
                    result.cancel {
                        mLoading?.let {
                            it.setMErrorText(Tingle.getContext().getString(R.string.tingle_str_not_network))
                        }
                        mLoading?.showError()
                    }
                }
    }

    private fun onEditPwdInfo(response: String) {
        // Example: {"info":{"nick":"abc","issetPwd":"0"}} shows abc and opens the popup, while
        // "issetPwd":"1" reveals the save button instead. optString yields an empty string for a
        // missing key, so a reply without issetPwd takes the password-set branch.
        val data = JSONObject(response).getJSONObject("info")
        val nick = data.optString("nick")
        mAccountPri?.text = nick
        // "0" means no password has been set yet
        val issetPwd = data.optString("issetPwd")
        if (issetPwd == "0") {
            isFirstRequestPw = true
            showPop()
        } else {
            mKeep?.visibility = View.VISIBLE
        }
    }

    private fun showPop() {
        // On a later visit where the status is still "0", this returns early, so no new popup
        // appears and the save button stays hidden.
        if (accountSettingPop != null) return
        accountSettingPop = AccountSettingPop(_mActivity)
        XPopup.Builder(_mActivity)
                .hasStatusBar(false).hasNavigationBar(false)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView) {
                        super.onDismiss(popupView)
                        // tips_pw is true only if the user tapped the tips_pw view; any other way
                        // of closing the popup also closes this page.
                        if (accountSettingPop?.tips_pw == true) {
                            toPw()
                        } else {
                            pop()
                        }
                    }
                })
                .asCustom(accountSettingPop).show()
    }

    private fun toPw() {
        // Pushes the password page on top of this one, which stays in the stack underneath.
        start(PasswordSettingFragment.newInstance())
    }
}
