/*
 * Builds a screen of buttons in code, one per SDK call, and sends every SDK callback to the
 * companion's callback, which writes it under one tag. onCreate first registers the login-exit
 * listener, then adds the buttons in order to a vertical layout and makes that layout the content
 * view.
 */
package com.oblarix.example

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.LinearLayout
import com.oblarix.sdk.bargain.proxy.BargainListener
import com.oblarix.sdk.semblance.UpLoadPartBean
import com.oblarix.sdk.testimony.proxy.TestimonyCallback
import com.oblarix.sdk.testimony.proxy.TestimonyExit
import com.oblarix.sdk.tingle.Tingle

/**
 * The example game: the host app's part and no more. Its application is the SDK's TingleZygote
 * (see AndroidManifest.xml); each button calls one of the SDK's public calls, and every callback
 * the SDK gives back is logged under the tag "ExampleGame".
 */
class GameActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any button exists, so the listener is in place before the player can tap
        // anything.
        Tingle.userEvent().setUserLoginExit(object : TestimonyExit {
            override fun onLoginExit() = callback("onLoginExit")
        })
        val buttons = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Local helper that makes a labelled Button running the action on click and appends it to
        // the vertical layout, so buttons appear top to bottom in the order of these calls.
        fun button(text: String, action: () -> Unit) =
            buttons.addView(Button(this).apply { this.text = text; setOnClickListener { action() } })
        button("Login") {
            Tingle.userEvent().onLogin(this, object : TestimonyCallback {
                override fun onLoginSuccess(res: String) = callback("onLoginSuccess $res")
            })
        }
        button("Logout") { Tingle.userEvent().onExitLogin(this) }
        button("User centre") { Tingle.userEvent().enterUserCenter(this) }
        button("Service centre") { Tingle.userEvent().enterServiceCenter(this) }
        // The order id takes the current time in milliseconds, so each tap sends a new one; the
        // other fields are fixed sample values, and startPaying ends the chain after every field
        // is set.
        button("Pay") {
            Tingle.onPaying().onPlayingParam(object : BargainListener {
                override fun success(data: String) = callback("pay success $data")
                override fun error() = callback("pay error")
            }).order("order-${System.currentTimeMillis()}").money("6.99").payId("gem_60")
                .roleId("r1").roleName("Hero").server("s1").level("10").info("60 gems")
                .startPaying(this)
        }
        // Each setter returns the bean, so the role fields chain; logIn() and then
        // submitting(this) end the chain.
        button("Role") {
            UpLoadPartBean().setServer("s1").setArea("a1").setGid("r1").setName("Hero").setLevel("10")
                .logIn().submitting(this)
        }
        button("Update") { Tingle.updateEvent().showDialog() }
        button("Float") { Tingle.floatClick(this, "1") }
        setContentView(buttons)
    }

    companion object {
        const val TAG = "ExampleGame"

        /**
         * Writes to logcat through Log.i and also to standard output, so the same lines show when
         * the game runs under Robolectric, as StartExample runs it.
         */
        fun callback(text: String) {
            Log.i(TAG, text)
            println("$TAG: $text")
        }
    }
}
