/*
 * Application base class that installs MultiDex when the base context attaches, then calls
 * Tingle.init in onCreate.
 */
package com.oblarix.sdk.tingle

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

open class TingleZygote : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        onSDKInit()
    }

    private fun onSDKInit() {
        Tingle.init()
    }
}
