/*
 * Lazily created single holder of the logged-in AuthUser; assigning a user stores it and then
 * calls its refreshToken.
 */
package com.oblarix.core.data_clzz

import kotlin.jvm.JvmStatic

class AuthInfoHolder private constructor() {

    var logInUser: AuthUser? = null
        set(authUser) {
            field = authUser
            // Assigning null clears the user and makes no refresh call.
            authUser?.refreshToken()
        }

    companion object {
        val instance: AuthInfoHolder
            @JvmStatic get() {
                if (mHolder != null) {
                    return mHolder!!
                }
                mHolder = AuthInfoHolder()
                return mHolder!!
            }

        private var mHolder: AuthInfoHolder? = null
    }
}
