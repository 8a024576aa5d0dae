package com.oblarix.sdk.testimony.receiver

/**
 * Told by AuthFinishReceiver that a login panel has logged the user in.
 */
interface AuthFinishListenerReceiver {
    fun onLogInFinish()
}
