package com.oblarix.sdk.testimony.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Local broadcast "AuthFinishReceiver" that the login panels send with "LogInFinish" = true once
 * the user is logged in; AuthActivity listens to close itself.
 */
class AuthFinishReceiver : BroadcastReceiver() {

    private var mListener: AuthFinishListenerReceiver? = null

    fun setListenerReceiver(listener: AuthFinishListenerReceiver?) {
        mListener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == ACTION && intent.getBooleanExtra("LogInFinish", false)) {
            mListener?.onLogInFinish()
        }
    }

    companion object {
        const val ACTION = "AuthFinishReceiver"

        @JvmStatic
        fun getIntentFilter(): IntentFilter = IntentFilter(ACTION)
    }
}
