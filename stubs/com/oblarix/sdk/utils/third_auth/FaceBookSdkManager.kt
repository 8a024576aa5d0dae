/*
 * Stand-in for Facebook Login (see SignInStandIn): no Facebook service is reached.
 */
package com.oblarix.sdk.utils.third_auth

import android.content.Context
import com.oblarix.core.utils.otherlogin.AuthData

/**
 * A lazy singleton; both methods pass the type facebook to SignInStandIn.
 */
class FaceBookSdkManager private constructor() {

    fun resultRegister(context: Context, callback: (AuthData) -> Unit) {
        SignInStandIn.signIn(context, "facebook", callback)
    }

    fun logout() {
        SignInStandIn.signOut("facebook")
    }

    companion object {
        private val mInstance by lazy { FaceBookSdkManager() }

        @JvmStatic
        fun getInstance(): FaceBookSdkManager = mInstance
    }
}
