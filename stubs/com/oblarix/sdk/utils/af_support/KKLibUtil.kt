/*
 * Stand-in for the AppsFlyer attribution SDK: nothing is reported anywhere.
 */
package com.oblarix.sdk.utils.af_support

import android.util.Log

object KKLibUtil {

    /** AppsFlyer is started with the SDK; the stand-in only notes it. */
    @JvmStatic
    fun onInit() {
        Log.d("KKLibUtil", "onInit: AppsFlyer stand-in")
    }
}
