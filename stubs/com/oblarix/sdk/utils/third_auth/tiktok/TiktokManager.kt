/*
 * Stand-in for TikTok login (see SignInStandIn): no TikTok service is reached.
 */
package com.oblarix.sdk.utils.third_auth.tiktok

import android.app.Activity
import com.oblarix.core.utils.otherlogin.AuthData
import com.oblarix.sdk.utils.third_auth.SignInStandIn

/**
 * A lazy singleton passing the type TikTok, capitalised unlike the other providers, to
 * SignInStandIn.
 */
class TiktokManager private constructor() {

    interface TiktokLoginCallBack {
        fun onAccessToken(authData: AuthData)
    }

    fun logIn(activity: Activity, callback: TiktokLoginCallBack) {
        SignInStandIn.signIn(activity, "TikTok") { callback.onAccessToken(it) }
    }

    fun logOut() {
        SignInStandIn.signOut("TikTok")
    }

    companion object {
        private val mInstance by lazy { TiktokManager() }

        @JvmStatic
        fun getInstance(): TiktokManager = mInstance
    }
}
