/*
 * Shows the sign-in screen: a RadioGroup chooses which page of a ViewSwitcher is shown (a mobile
 * panel or an account panel), and icons start third-party sign-in. Each third-party path runs
 * through onBeforeLogin, which checks the agreement box and shows the first-launch consent dialog,
 * then calls an SDK manager whose AuthData goes to onSuccessData. onSuccessData posts it to
 * /loginthird, and on success onLogInUser announces the login and closes the screen. The agreement
 * checkbox mirrors the flag kept by AuthEventProxy, and mLoading is the shared busy flag for
 * requests. mContext is cast to both AuthEventProxy and Activity, so it must be an Activity that
 * implements that interface.
 */
package com.oblarix.sdk.testimony.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.activity.result.ActivityResultLauncher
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
import com.oblarix.core.utils.otherlogin.AuthData
import com.oblarix.core.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.core.widgets.abs_view_panel.ViewPanelView
import com.oblarix.sdk.R
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.oblarix.sdk.library.xpopup.XPopup
import com.oblarix.sdk.library.xpopup.core.BasePopupView
import com.oblarix.sdk.library.xpopup.interfaces.SimpleCallback
import com.oblarix.sdk.testimony.AuthAlertDialog
import com.oblarix.sdk.testimony.AuthAnim
import com.oblarix.sdk.testimony.AuthEventProxy
import com.oblarix.sdk.testimony.receiver.AuthFinishReceiver
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.ChannelUtil
import com.oblarix.sdk.utils.HttpImpl
import com.oblarix.sdk.utils.HttpRequestFrame
import com.oblarix.sdk.utils.third_auth.FaceBookSdkManager
import com.oblarix.sdk.utils.third_auth.GoogleSdkManager
import com.oblarix.sdk.utils.third_auth.LineSdkManager
import com.oblarix.sdk.utils.third_auth.SevenPlayTwitterManager
import com.oblarix.sdk.utils.third_auth.tiktok.TiktokManager

class AuthViewPanel(
    context: Context,
    mParentView: ViewGroup
) : AbsViewPanel(context, mParentView), View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private var mViewSwitcher: ViewSwitcher? = null

    private var mLogin: RadioGroup? = null

    private var mMobileLogin: MobileAuthViewPanel? = null
    private var mAccount: AccountLoginViewPanel? = null
    private var mLoading: HttpRequestFrame? = null

    private var mLoginFl: FrameLayout? = null

    override fun getLayoutId(): Int {
        return R.layout.tingle_july_login
    }

    /**
     * Position of the ViewSwitcher child currently shown, compared with the checked radio position
     * to pick the switch direction.
     */
    private var showIndex = 0
    private var mSignInResult : ActivityResultLauncher<String>? = null
    private var mCheckbox: CheckBox? = null

    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading) as HttpRequestFrame?
        mLogin = mContentView?.findViewById(R.id.cs_login) as RadioGroup?
        mViewSwitcher = mContentView?.findViewById(R.id.mViewSwitcher) as ViewSwitcher?
        mCheckbox = mContentView?.findViewById(R.id.checkbox) as CheckBox?
        mLoginFl = mContentView?.findViewById(R.id.july_login_fl) as FrameLayout?
        mCheckbox?.isChecked = (mContext as AuthEventProxy).userIdeAgree()
        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as AuthEventProxy).setUserIdeAgree(isChecked)
        }
        initListener()
        mContentView?.apply {
            val mMobileLayout = findViewById<ViewGroup>(R.id.mMobileLayout)
            if (null != mMobileLayout) {
                mMobileLogin = MobileAuthViewPanel(mContext, mMobileLayout)
                // Child panels ask this lambda before they proceed: it returns the checkbox state
                // and shows the agreement tip when the box is unchecked.
                mMobileLogin?.onPolicyAgree = {
                    val isChecked = mCheckbox?.isChecked ?: false
                    if (!isChecked) {
                        ToastView.toastInfo(mContext, mContext.getString(R.string.tingle_tip))
                    }
                    isChecked
                }
                mMobileLogin?.addToParent(this@AuthViewPanel)
            }
        }
        mContentView?.apply {
            val mAccountLayout = findViewById<ViewGroup>(R.id.mAccountLayout)
            if (null != mAccountLayout) {
                mAccount = AccountLoginViewPanel(mContext, mAccountLayout)
                mAccount?.addToParent(this@AuthViewPanel)
                mAccount?.onPolicyAgree = {
                    val isChecked = mCheckbox?.isChecked ?: false
                    if (!isChecked) {
                        ToastView.toastInfo(mContext, mContext.getString(R.string.tingle_tip))
                    }
                    isChecked
                }
                // The account panel has no navigation of its own here; register and
                // forget-password open panels stacked on this one.
                mAccount?.registerAction = { onRegister() }
                mAccount?.forgetAction = { onForget() }
            }
        }
        // Runs before the change listener is attached, so this first page sync does not clear the
        // child panels.
        showLayer()
        mLogin?.setOnCheckedChangeListener(this)
    }

    override fun onReViews() {
        super.onReViews()
        // Reads the stored agreement flag again, so a change made through AuthEventProxy while
        // another panel was on top shows up here.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).userIdeAgree()
    }

    private fun hiddenOnGoogleChannelIds(): ArrayList<Int> {
        return arrayListOf(
            R.id.facebook_icon, R.id.twitter_icon, R.id.line_icon
        )
    }

    private fun hiddenWithoutTouristIds(): ArrayList<Int> {
        return arrayListOf(
            R.id.tv_other_login
        )
    }

    private fun initListener() {
        val gameBackground = Tingle.configurator.gameBackground
        val isTourist2 = gameBackground?.isTourist_2() ?: false
        intArrayOf(
            R.id.tv_other_login,
            R.id.btn_tip,
            R.id.tv_server,
            R.id.tv_policy,
            R.id.google_icon,
            R.id.facebook_icon,
            R.id.twitter_icon,
            R.id.line_icon,
            R.id.tiktok_icon
        ).forEach { i ->
            mContentView?.findViewById<View>(i)?.apply {
                setOnClickListener(this@AuthViewPanel)
                // On the Google channel the Facebook, Twitter and Line icons are hidden; the click
                // listener is still set, but GONE views cannot be tapped.
                if (HttpImpl.getInstance().isGoogleChanel && hiddenOnGoogleChannelIds().contains(i)) {
                    this.visibility = View.GONE
                }
                // The other-login entry only stays visible when the game background reports
                // isTourist_2; a null background counts as false.
                if (!isTourist2 && hiddenWithoutTouristIds().contains(i)) {
                    this.visibility = View.GONE
                }
            }
        }
    }

    // 按选中的登录方式切换 ViewSwitcher 页面
    private fun showLayer() {
        mLogin?.apply {
            var index: Int = 0
            // The index counts every child of the group, not only RadioButtons, so it matches
            // ViewSwitcher order only if both share one layout. If nothing is checked, the index
            // stays 0.
            for (i in 0 until childCount) {
                val childAt = getChildAt(i)
                if (childAt is RadioButton && childAt.isChecked) {
                    index = i
                    break
                }
            }
            // Example: showIndex 0 and checked index 1 gives showNext, 1 to 0 gives showPrevious,
            // and 0 to 2 jumps by setting displayedChild to 2.
            if (index - showIndex == 1) {
                mViewSwitcher?.showNext()
            } else if (index - showIndex == -1) {
                mViewSwitcher?.showPrevious()
            } else if (index - showIndex != 0) {
                mViewSwitcher?.displayedChild = index
            }
            showIndex = index
        }
    }

    private fun onFacebookLogIn() {
        // Each SDK callback feeds the same onSuccessData, so every provider ends in one server
        // exchange.
        FaceBookSdkManager.getInstance().resultRegister(mContext, {
            onSuccessData(it)
        })
    }

    /**
     * 开始执行Twitter
     */
    private fun onTwitterLogIn() {
        SevenPlayTwitterManager.getInstance().logIn(mContext as Activity, object : SevenPlayTwitterManager.AuthTwitterCallback {
            override fun success(mAuthData: AuthData) {
                onSuccessData(mAuthData)
            }
        })
    }

    /**
     * 开始执行Line
     */
    private fun onLineLogIn() {
        LineSdkManager.getInstance().auth(mContext, {
            onSuccessData(it)
        })
    }

    /**
     * 隐私协议
     */
    private fun onPolicy() {
        // Opens the privacy page as a web panel stacked on this content view, titled with the app
        // name.
        KKWebViewViewUserDealPanel(
                mContext,
                mParentView
            )
            .setWebUrl(TinsApi.policyIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun enterTiktok(){
        TiktokManager.getInstance().logIn(mContext as Activity, object : TiktokManager.TiktokLoginCallBack {
            override fun onAccessToken(authData: AuthData) {
                onSuccessData(authData)
            }
        })
    }

    /**
     *  注册
     */
    private fun onRegister() {
        SignUpViewPanel(
            mContext,
            mParentView
        ).addToParent(mContentView)
    }

    private fun onForget() {
        ForgetPassWordViewPanel(
            mContext,
            mParentView
        ).addToParent(mContentView)
    }

    /**
     * 服务协议
     */
    private fun onServer() {
        KKWebViewViewUserDealPanel(
                mContext,
                mParentView
            )
            .setWebUrl(TinsApi.serviceIdeal())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }


    //注销回调
    private fun onUnRegisterForSignInResult() {
        mSignInResult?.unregister()
        mSignInResult = null
    }


    override fun removeFromParent() {
        super.removeFromParent()
        onUnRegisterForSignInResult()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        onUnRegisterForSignInResult()
    }

    /**
     * google 登录
     */
    private fun onSignByGoogle(id: Int?) {
        // Checks the box again when the deferred callback runs, because after the first-launch
        // dialog the box may have changed since the tap.
        if (mCheckbox?.isChecked == false){
            Toast.makeText(mContext,mContext.getString(R.string.tingle_tip),Toast.LENGTH_LONG).show()
            return
        }
        GoogleSdkManager.getInstance().auth(mContext, {
            onSuccessData(it)
        })
    }

    private fun onSuccessData(authData: AuthData) {
        // Drops a second sign-in result while a request is pending and only shows a wait hint, so
        // duplicate /loginthird posts are not sent.
        if (null != mLoading && mLoading?.isRequesting == true) {
            ToastView.toastInfo(
                Tingle.getContext(),
                Tingle.getContext().getString(R.string.tingle_on_request_waiting)
            )
            return
        }
        mLoading?.showLoading()
        // The channel goes as "inv", with an empty string when ChannelUtil returns null. The
        // provider's open id, type and nickname come from AuthData.
        HttpHelper.newInstance()
            .url("/loginthird")
            .addParam("inv", ChannelUtil.getChannel(mContext)?:"")
            .addParam("openid_login_type", authData.mOpenID)
            .addParam("login_type", authData.mType)
            .addParam("nickname", authData.mNickName)
            .post(mClazz = ClazzParse(AuthUser::class.java)) { res ->
                mLoading?.showContent()
                res.success {
                    // The provider type is copied onto the user before it is cached and reported,
                    // since the server response alone does not supply it here.
                    it.mLogInType = authData.mType
                    onLogInUser(it)
                }
                res.failure {
                    ToastView.toastInfo(Tingle.getContext(), it.msg)
                }
                res.cancel{
                    ToastView.toastInfo(Tingle.getContext(), Tingle.getContext().getString(R.string.tingle_str_network_connection_exception))
                }
            }

    }


    /**
     * 登录前检查协议勾选，首次启动时先弹出协议确认
     */
    private fun onBeforeLogin(ignoredCheckbox: Boolean = false, callback: (() -> Unit)? = null) {
        // ignoredCheckbox lets the other-login entry skip the agreement check. The login icons
        // pass the default false and are stopped with a tip.
        if (mCheckbox?.isChecked == false && !ignoredCheckbox) {
            ToastView.toastInfo(Tingle.getContext(), Tingle.getContext().resources.getString(R.string.tingle_tip))
            return
        }
        // On first launch the consent dialog is shown and the method returns. The callback runs
        // only when the dialog is dismissed with isAgree set, which also clears the first-launch
        // flag so the dialog does not appear again. Dismissing without agreeing starts no login.
        if (Tingle.configurator.isFirstLaunched) {
            val mDialog = AuthAlertDialog(mContext)
            XPopup.Builder(mContext)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        if (mDialog.isAgree) {
                            Tingle.configurator.firstLaunched(false)
                            callback?.invoke()
                        }
                    }
                })
                .hasBlurBg(true)
                .asCustom(mDialog).show()
            return
        }
        callback?.invoke()
    }

    /**
     * 用户登录完成通知
     *
     * @param response
     */
    private fun onLogInUser(response: AuthUser) {
        // The completion broadcast is sent first, before the user is cached and the Activity is
        // finished, so local receivers hear of the login even as this screen closes.
        LocalBroadcastManager.getInstance(Tingle.getContext()).sendBroadcast(Intent(Tingle.getContext(), AuthFinishReceiver::class.java).apply {
            action = "AuthFinishReceiver"
            putExtra("LogInFinish", true)
        })
        //缓存用户
        AuthInfo.saveLogInUser(response)
        ToastView.toastInfo(
            mContext,
            mContext.getString(R.string.tingle_str_login_success_hint)
        )
        // Hides the login frame right away so it is not visible while the Activity is finishing.
        mLoginFl?.visibility = View.GONE
        // The saved user is handed to the SDK's user-event listener as JSON.
        Tingle.userEvent().onLogInCallBack(GsonUtils.toJson(response))

        //这里应该结束当前Activity
        (mContext as Activity).finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_other_login -> {
                onBeforeLogin(true){
                    showFastLoginDialog()
                }
            }
            // Document links are debounced so rapid taps do not stack duplicate web panels. The
            // login icons are not debounced, but onSuccessData blocks concurrent requests.
            R.id.tv_policy -> if (DebouncingUtils.isValid(v)) {
                onPolicy()
            }
            R.id.btn_tip -> if (DebouncingUtils.isValid(v)) {
                onPolicy()
            }
            R.id.tv_server -> if (DebouncingUtils.isValid(v)) {
                onServer()
            }
            // Each provider runs inside onBeforeLogin, so the agreement check and the first-launch
            // consent dialog come before any SDK is opened.
            R.id.google_icon -> onBeforeLogin {
                onSignByGoogle(v?.id)
            }
            R.id.facebook_icon -> onBeforeLogin {
                onFacebookLogIn()
            }
            R.id.twitter_icon -> onBeforeLogin {
                onTwitterLogIn()
            }
            R.id.line_icon -> onBeforeLogin {
                onLineLogIn()
            }
            R.id.tiktok_icon ->{
                onBeforeLogin {
                enterTiktok()
                }
            }
            else -> {
            }
        }
    }

    private fun logInByBoxLogin(ufoGameConfigInfo: Int?) {

    }

    private fun showFastLoginDialog(){
        FastAuthViewPanel(mContext,mParentView).apply {
            // Choosing account login in the fast-login panel checks the account radio button,
            // which goes through onCheckedChanged to switch the page.
            onAccountLogin = {
                mLogin?.check(R.id.btn_account_login_btn)
            }
            addToParent(this@AuthViewPanel.mContentView)
        }
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Switches the page, then clears both sub-panels, so input typed in one login mode does
        // not carry over to the other.
        showLayer()
        mAccount?.clear()
        mMobileLogin?.clear()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Keeps the base params but makes the panel fill its parent and centers it.
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = WindowManager.LayoutParams.MATCH_PARENT
            width = WindowManager.LayoutParams.MATCH_PARENT
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        AuthAnim.enterInAnim(mPreView,mContentView)
    }

    override fun exitAnim() {
    }

    override fun onRemove() {
        // super.onRemove is passed as the block to AuthAnim.exitAnim, so the actual removal
        // happens wherever that helper calls it. exitAnim is left empty because the exit animation
        // is started here instead.
        AuthAnim.exitAnim(mContentView){
            super.onRemove()
        }
    }

}
