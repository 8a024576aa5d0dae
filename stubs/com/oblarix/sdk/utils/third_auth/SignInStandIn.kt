/*
 * Stand-in for the sign-in services (Google, Facebook, Twitter, LINE, TikTok): no service is
 * reached. Signing in with a provider gives this device's account of that provider, an open id
 * kept in the app's preferences, so the same device signs in to the same account each time.
 */
package com.oblarix.sdk.utils.third_auth

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.oblarix.core.utils.otherlogin.AuthData
import java.util.UUID

internal object SignInStandIn {

    /** Signs in with [type] (the login_type that /loginthird gets) and answers on the main thread. */
    fun signIn(context: Context, type: String, callback: (AuthData) -> Unit) {
        val prefs = context.applicationContext.getSharedPreferences("sign_in_stand_in", Context.MODE_PRIVATE)
        val openId = prefs.getString(type, null) ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString(type, it).apply()
        }
        val data = AuthData().apply {
            mOpenID = openId
            mType = type
            mNickName = type + "_" + openId.substring(0, 6)
        }
        Handler(Looper.getMainLooper()).post { callback(data) }
    }

    @Suppress("UNUSED_PARAMETER")
    fun signOut(type: String) {
        // The stand-in keeps no session: there is nothing to sign out of.
    }
}
