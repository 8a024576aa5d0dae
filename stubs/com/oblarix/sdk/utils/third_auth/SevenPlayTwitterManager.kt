/*
 * Stand-in for Twitter login (see SignInStandIn): no Twitter service is reached.
 */
package com.oblarix.sdk.utils.third_auth

import android.app.Activity
import com.oblarix.core.utils.otherlogin.AuthData

class SevenPlayTwitterManager private constructor() {

    interface AuthTwitterCallback {
        fun success(mAuthData: AuthData)
    }

    /** The Twitter SDK is set up at start; the stand-in has nothing to set up. */
    fun twitterInit() {
    }

    fun logIn(activity: Activity, callback: AuthTwitterCallback) {
        SignInStandIn.signIn(activity, "twitter") { callback.success(it) }
    }

    fun logOut() {
        SignInStandIn.signOut("twitter")
    }

    companion object {
        private val mInstance by lazy { SevenPlayTwitterManager() }

        @JvmStatic
        fun getInstance(): SevenPlayTwitterManager = mInstance
    }
}
