/*
 * Receives the login result string that TestimonyAgent passes on success.
 */
package com.oblarix.sdk.testimony.proxy

interface TestimonyCallback {
    fun onLoginSuccess(res: String)
}
