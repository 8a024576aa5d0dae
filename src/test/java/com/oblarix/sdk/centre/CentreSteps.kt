package com.oblarix.sdk.centre

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.successRaw
import com.oblarix.example.Play
import com.oblarix.example.Play.findText
import com.oblarix.example.Play.idle
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.PresentPackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** What the user centre's job tests share: the centre opened from the game, taps and toasts (a logged-in player is Play.login). */
internal object CentreSteps {

    /** The game's "User centre" button (Tingle.userEvent().enterUserCenter): the centre opens on Profile. */
    fun openCentre(): PresentPackActivity {
        val game = Play.startGame()
        game.findText("User centre")!!.performClick()
        return (Play.follow() as PresentPackActivity).also { idle(500) }
    }

    fun Activity.openTab(title: String) {
        tap(findText(title)!!.parent.parent as View)
    }

    /** The shown view with [id] (sub-pages reuse ids), or null. */
    fun <T : View> Activity.shown(id: Int): T? {
        @Suppress("UNCHECKED_CAST")
        return Play.find(window.decorView) { it.id == id && it.isShown } as T?
    }

    fun Activity.press(id: Int, wait: () -> Boolean = { true }) = tap(shown<View>(id)!!, wait)

    fun tap(view: View, wait: () -> Boolean = { true }) = act(wait) { view.performClick() }

    /** A player's touch: a second passes first (DebouncingUtils reads the looper's clock), and the toast it may bring is its own. */
    fun act(wait: () -> Boolean = { true }, touch: () -> Unit) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        Play.freshToast()
        touch()
        idle(5000, wait)
    }

    /** What the stand-in answers a signed request with: its data, or the refusal's message. */
    fun call(path: String, vararg params: Pair<String, String>): String {
        var answer: String? = null
        HttpHelper.newInstance().url(path).apply { params.forEach { addParam(it.first, it.second) } }.postString { r ->
            r.successRaw { answer = it }
            r.failure { answer = it.msg }
        }
        assertTrue(idle(5000) { answer != null })
        return answer!!
    }

    /** Asserts what an answer of the stand-in brings, once it has come. */
    fun <T> assertSoon(expected: T, actual: () -> T) {
        idle(5000) { actual() == expected }
        assertEquals(expected, actual())
    }

    fun Activity.textOf(id: Int): String = shown<TextView>(id)!!.text.toString()

    fun Activity.type(id: Int, text: String) = shown<TextView>(id)!!.setText(text)

    fun toast(): String {
        idle(3000) { ShadowToast.getLatestToast() != null }
        return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_text)?.text?.toString() ?: ""
    }

    fun text(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

    const val PASS = "secret1"
}
