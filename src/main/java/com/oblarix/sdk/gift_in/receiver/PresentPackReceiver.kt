package com.oblarix.sdk.gift_in.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Local broadcast "user_out_of_token" that VFHttpListener sends when the session has expired;
 * the open user centre (PresentPackActivity) hears it, closes and opens the login.
 */
class PresentPackReceiver : BroadcastReceiver() {

    private var mListener: PresentPackListenerReceiver? = null

    fun setListenerReceiver(listener: PresentPackListenerReceiver?) {
        mListener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        mListener?.onListenerReceiver(context, intent)
    }

    companion object {
        const val USER_OUT_OF_TOKEN = "user_out_of_token"

        @JvmStatic
        fun getIntentFilter(): IntentFilter = IntentFilter(USER_OUT_OF_TOKEN)
    }
}
