/*
 * Stand-in for LINE Login (see SignInStandIn): no LINE service is reached.
 */
package com.oblarix.sdk.utils.third_auth

import android.content.Context
import com.oblarix.core.utils.otherlogin.AuthData

class LineSdkManager private constructor() {

    fun auth(context: Context, callback: (AuthData) -> Unit) {
        SignInStandIn.signIn(context, "line", callback)
    }

    fun logOut() {
        SignInStandIn.signOut("line")
    }

    companion object {
        private val mInstance by lazy { LineSdkManager() }

        @JvmStatic
        fun getInstance(): LineSdkManager = mInstance
    }
}
