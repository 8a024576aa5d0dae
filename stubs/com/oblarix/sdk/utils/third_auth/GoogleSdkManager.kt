/*
 * Stand-in for Google Sign-In (see SignInStandIn): no Google service is reached.
 */
package com.oblarix.sdk.utils.third_auth

import android.content.Context
import com.oblarix.core.utils.otherlogin.AuthData

/**
 * A lazy singleton passing the type google to SignInStandIn; logOut ignores its context.
 */
class GoogleSdkManager private constructor() {

    fun auth(context: Context, callback: (AuthData) -> Unit) {
        SignInStandIn.signIn(context, "google", callback)
    }

    fun logOut(context: Context) {
        SignInStandIn.signOut("google")
    }

    companion object {
        private val mInstance by lazy { GoogleSdkManager() }

        @JvmStatic
        fun getInstance(): GoogleSdkManager = mInstance
    }
}
