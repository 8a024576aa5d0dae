/*
 * Loads the user's password status from "/editPwdInfo" and shows a password panel, then posts the
 * entered passwords to "/editPwd". onInitView binds the views, hides the save button and starts
 * the load. A successful load builds the panel and sets isResetPw from the "issetPwd" flag.
 * Tapping save runs sendOver, which checks the fields against isResetPw before posting. A
 * successful save clears the user and finishes the host activity. The save button stays hidden
 * until the load succeeds, so sendOver cannot run before the panel exists.
 */
package com.oblarix.sdk.gift_in.sub_page.profile.password_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.oblarix.core.TinBaseFragment
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.utils.ToastView
import com.oblarix.core.widgets.abs_view_panel.ViewPanelProxy
import com.oblarix.core.widgets.abs_view_panel.ViewPanelRootView
import com.oblarix.core.widgets.abs_view_panel.ViewPanelView
import com.oblarix.core.widgets.statelayout.StateLayout
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.profile.password_setting.view_panel.PasswordSettingViewPanel
import com.oblarix.sdk.tingle.Tingle
import org.json.JSONObject

class PasswordSettingFragment : TinBaseFragment(), ViewPanelProxy, View.OnClickListener {

    private var mPanelView: ViewPanelRootView? = null
    private var mLoading: StateLayout? = null
    private var mNavBack: TextView? = null
    private var keep: TextView? = null
    private var mLoadingIcon: View? = null
    private var mSettingViewHolder: PasswordSettingViewPanel? = null
    /**
     * Defaults to true, so the old password and confirmation are required unless the response sets
     * "issetPwd" to "0".
     */
    private var isResetPw = true
    companion object{
        fun newInstance():PasswordSettingFragment{
            val args = Bundle()
            val fragment = PasswordSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_password_setting_fragment
    }


    /**
     * Each override here only calls ViewPanelProxy's own implementation through an explicit
     * super<ViewPanelProxy> call.
     */
    override fun onReViews() {
        super<ViewPanelProxy>.onReViews()
    }

    override fun addToParent(proxy: ViewPanelProxy) {
        super<ViewPanelProxy>.addToParent(proxy)
    }

    override fun addToParent(view: ViewPanelView) {
        super<ViewPanelProxy>.addToParent(view)
    }

    override fun removeFromParent() {
        super<ViewPanelProxy>.removeFromParent()
    }

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        super<ViewPanelProxy>.onStateChanged(owner, event)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mPanelView = view.findViewById(R.id.mPanelView)
        mLoading = view.findViewById(R.id.mLoading)
        mNavBack = view.findViewById(R.id.mNavBack)
        keep = view.findViewById(R.id.keep)
        mLoadingIcon = view.findViewById(R.id.mLoadingIcon)
        mNavBack?.setOnClickListener(this)
        keep?.setOnClickListener(this)
        // 第一次获取数据时完成暂时隐藏发送按钮
        keep?.visibility = View.GONE
        // 加载修改密码的网络数据
        requestPwInfo()
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches neither branch, so nothing happens.
        val id = v?.id

        if(id == R.id.mNavBack){
            pop()
        }else if(id == R.id.keep){
            sendOver()
        }
    }

    override fun removeAllFromParent() {
        super<ViewPanelProxy>.removeAllFromParent()
    }

    // 获取用户的账号信息
    private fun onEditPwdInfo(response: String){
        // getJSONObject throws when "info" is absent. requestPwInfo catches that and shows the
        // error state. The optString reads below yield "" instead of throwing.
        val locInfo = JSONObject(response).getJSONObject("info")

        // optString returns "" when "nick" is absent, so the panel then shows an empty account.
        val mAccountTxt = locInfo.optString("nick")//账号信息

        // When mPanelView is null, no panel is created and mSettingViewHolder stays null. sendOver
        // then reads "" for every field and stops at the empty-new-password toast.
        mPanelView?.let {
            // ***** 添加密码设置页面 *****//
            mSettingViewHolder = PasswordSettingViewPanel(_mActivity,it)
            mSettingViewHolder?.setOnAccountTxt(mAccountTxt) // 帐号信息
            // Only the exact string "1" puts the panel in reset mode; a missing flag counts as not
            // set.
            mSettingViewHolder?.setOnResetPw("1" == locInfo.optString("issetPwd"))
            mSettingViewHolder?.addToParent(this)
        }
        // 加载到界面成功，让保存按钮可用
        keep?.visibility = View.VISIBLE

        val isSetPwd = locInfo.optString("issetPwd")
        // For "1" the title becomes reset and isResetPw is true. For "0" it becomes set and
        // isResetPw is false. Any other value leaves both the title and isResetPw unchanged.
        if(isSetPwd == "1"){
            mNavBack?.text = _mActivity.getString(R.string.tingle_pw_reset)
            isResetPw = true
        }else if(isSetPwd == "0"){
            mNavBack?.text = _mActivity.getString(R.string.tingle_pw_set)
            isResetPw = false
        }
    }

    // 获取修改密码数据
    private fun requestPwInfo() {
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()
        HttpHelper
            .newInstance()
            .url("/editPwdInfo")
            .postString { resultCall ->
                resultCall.successRaw { response ->
                    try {
                        // showContent runs only if onEditPwdInfo returns normally. A parse
                        // exception skips it and goes to the error state.
                        onEditPwdInfo(response)
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.setErrorTextEx("数据异常")
                        mLoading?.showError()
                    }
                }
                resultCall.failure {
                    mLoading?.setErrorTextEx(it.msg)
                    mLoading?.showError()
                }
                resultCall.cancel {
                    // A cancelled request is shown with the no-network message.
                    mLoading?.setErrorTextEx(Tingle.getContext().getString(R.string.tingle_str_not_network))
                    mLoading?.showError()
                }
            }
    }


    private fun sendOver() {

        // A missing panel yields "" for each field instead of null.
        val newPw = mSettingViewHolder?.getNewPw() ?: ""
        val confirmPw = mSettingViewHolder?.getConfirmPw() ?: ""

        val primaryPw = mSettingViewHolder?.getPrimaryPw() ?: ""

        // The checks run in order and the first failure returns. For example, with isResetPw
        // false, new "abc" and confirm "" pass the two reset-only checks but fail the equality
        // check. This means the confirmation must still match.
        if (newPw.isEmpty()){
            ToastView.toastInfo(_mActivity,_mActivity.getString(R.string.tingle_pwd_setting_input_pwd))
            return
        }
        if (primaryPw.isEmpty() && isResetPw){
            ToastView.toastInfo(_mActivity,_mActivity.getString(R.string.tingle_pwd_setting_input_pri_pwd))
            return
        }
        if (confirmPw.isEmpty() && isResetPw){
             ToastView.toastInfo(_mActivity,_mActivity.getString(R.string.tingle_password_setting_confirm_pw))
             return
         }
        if (newPw != confirmPw){
            ToastView.toastInfo(_mActivity,_mActivity.getString(R.string.tingle_pwd_setting_pri_eq_new))
            return
        }

        // The spinner is hidden again at the start of the callback, whatever the result.
        mLoadingIcon?.visibility = View.VISIBLE
        HttpHelper
            .newInstance()
            .url("/editPwd")
            .addParam("old_pass", primaryPw)
            .addParam("new_pass", newPw)
            .addParam("q_pass", confirmPw)
            .postString(requireContext()) { resultCall ->
                mLoadingIcon?.visibility = View.GONE
                // The response body is not read; any success counts as a saved password.
                resultCall.successRaw {
                    // 保存成功，重新登录
                    onEnterLogin()
                }

                resultCall.failure {
                    // 保存失败提示
                    ToastView.toastInfo(_mActivity,it.msg)
                }

                resultCall.cancel {
                    ToastView.toastInfo(_mActivity,_mActivity.getString(R.string.tingle_str_not_network))
                }
            }
    }

    // 密码修改成功，清除用户信息并重新登录
    private fun onEnterLogin(){
        // The steps run in order: toast, clear the stored user, set the login type to
        // "auth_login", then finish the whole activity, not just this fragment.
        ToastView.toastInfo(_mActivity, Tingle.getContext().getString(R.string.tingle_m_log_in_again))
        Tingle.userEvent().userClear(_mActivity)
        // 设置登录类型
        Tingle.userEvent().mLogInType = "auth_login"
        _mActivity.finish()
    }
}
