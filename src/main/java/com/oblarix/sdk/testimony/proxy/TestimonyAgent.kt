/*
 * Single shared login gateway that keeps a pending login callback and a logout listener, and reads
 * login state from AuthInfo. When logged in, onLogin answers at once with the user's JSON. When
 * logged out, it stores the callback and opens AuthActivity at most once per three seconds; the
 * result arrives through onLogInCallBack, and endLogin drops the callback. userClear signs out of
 * the matching provider, clears AuthInfo and role info, then may notify the exit listener.
 */
package com.oblarix.sdk.testimony.proxy

import android.app.Activity
import android.content.Context
import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.core.data_clzz.AuthUser
import com.oblarix.sdk.dangle.KXF
import com.oblarix.sdk.gift_in.PresentPackActivity
import com.blankj.utilcode.util.GsonUtils
import com.oblarix.sdk.semblance.GamePartDelegate
import com.oblarix.sdk.testimony.AuthActivity
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.HttpImpl
import com.oblarix.sdk.utils.third_auth.FaceBookSdkManager
import com.oblarix.sdk.utils.third_auth.GoogleSdkManager
import com.oblarix.sdk.utils.third_auth.LineSdkManager
import com.oblarix.sdk.utils.third_auth.SevenPlayTwitterManager
import com.oblarix.sdk.utils.third_auth.tiktok.TiktokManager
import kotlin.math.abs

class TestimonyAgent private constructor() {
    private var mTestimonyCallback: TestimonyCallback? = null // 登录返回结果监听 临时用
    private var mTestimonyExit: TestimonyExit? = null // 退出登录的回调
    var mLogInType = ""
    /**
     * Millisecond time of the last AuthActivity launch; starting at 0 lets the first onLogin call
     * pass the three-second check.
     */
    private var mLast: Long = 0

    private fun getUserLoginCallback(): TestimonyCallback? {
        return mTestimonyCallback
    }

    fun endLogin() {
        mLogInType = ""
        mTestimonyCallback = null
    }

    fun enterUserCenter(mActivity: Activity) {
        // When logged out, login starts with no callback, so this call does not open the center.
        if (isLogOut) {
            onLogin(mActivity, null)
        } else {
            PresentPackActivity.entryUserCenter(mActivity)
        }
    }

    fun enterServiceCenter(mActivity: Activity) {
        if (isLogOut) {
            onLogin(mActivity, null)
        } else {
            PresentPackActivity.entryService(mActivity)
        }
    }

    fun setUserLoginExit(mTestimonyExit: TestimonyExit?) {
        this.mTestimonyExit = mTestimonyExit
    }

    fun getUserLoginExit(): TestimonyExit? {
        return mTestimonyExit
    }

    val uuid: String
        get() = AuthInfo.getUuid()

    val isLogOut: Boolean
        get() = AuthInfo.isLoginOut()

    fun loginUserInfo(): AuthUser? {
        return AuthInfo.getLogInUser()
    }

    fun loginUserInfoStr(): String {
        // Empty when logged out, else the logged-in user as Gson JSON.
        return if (isLogOut) "" else GsonUtils.toJson(AuthInfo.getLogInUser())
    }

    fun onLogInCallBack(userInfoStr: String) {
        if (userInfoStr.isNotEmpty()) {
            Tingle.getConfigurator().withReFreshTokenOver(true)
        }
        // The refresh-token flag above is set even with no callback waiting; the callback is not
        // cleared here, endLogin does that.
        if (getUserLoginCallback() == null) {
            return
        }

        KXF.getInstance().mHintUserInfo = true
        getUserLoginCallback()?.onLoginSuccess(userInfoStr)
    }

    fun onLogin(mActivity: Activity, callback: TestimonyCallback?) {
        if (isLogOut) {
            // 延时判断是否需要登录
            mTestimonyCallback = callback
            val currentTimeMillis = System.currentTimeMillis()
            // Within three seconds nothing opens, yet the callback above was already replaced:
            // with mLast = 10000, a call at 11500 gives 1500, so it is skipped and the pending
            // result goes to this newer callback.
            if (abs(mLast - currentTimeMillis) > 3000) {
                mLast = currentTimeMillis
                // 模拟器检测
                HttpImpl.getInstance().isEmulator()
                AuthActivity.entry(mActivity)
            }
        } else {
            if (callback != null) {
                callback.onLoginSuccess(loginUserInfoStr())
            }
        }
    }

    fun onExitLogin(mActivity: Activity) {
        // withCall = false, so the exit listener is not invoked on this path.
        userClear(mActivity, false)
    }

    fun userClear(mActivity: Activity?, withCall: Boolean = true) {
        //cancel float view window
        KXF.getInstance().onDestroy(mActivity)

        // The stored user's type string picks which provider to sign out of, matched
        // case-sensitively; null or any other value skips it. Google falls back to
        // Tingle.getContext() when no activity is given.
        when (Tingle.userEvent().loginUserInfo()?.mLogInType) {
            "google" -> deleteGoogle(mActivity ?: Tingle.getContext())
            "facebook" -> deleteFacebook()
            "twitter" -> deleteTwitter()
            "line" -> deleteLINE()
            "TikTok" -> deleteTiktok()
        }
        AuthInfo.exitLogin()
        GamePartDelegate.getInstance().resetRoleInfo()
        if (withCall) {
            getUserLoginExit()?.onLoginExit()
        }
    }

    private fun deleteFacebook() {
        FaceBookSdkManager.getInstance().logout()
    }

    private fun deleteTwitter() {
        SevenPlayTwitterManager.getInstance().logOut()
    }

    private fun deleteGoogle(mActivity: Context) {
        GoogleSdkManager.getInstance().logOut(mActivity)
    }

    private fun deleteLINE() {
        LineSdkManager.getInstance().logOut()
    }

    private fun deleteTiktok() {
        TiktokManager.getInstance().logOut()
    }

    companion object {
        private var mInstance: TestimonyAgent? = null

        fun getInstance(): TestimonyAgent {
            return mInstance ?: TestimonyAgent().also {
                mInstance = it
            }
        }
    }
}
