package com.oblarix.sdk.gift_in.receiver

import android.content.Context
import android.content.Intent

/**
 * Gets the broadcasts that PresentPackReceiver takes in.
 */
interface PresentPackListenerReceiver {
    fun onListenerReceiver(context: Context?, intent: Intent?)
}
