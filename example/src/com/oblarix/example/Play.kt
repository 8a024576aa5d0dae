package com.oblarix.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.oblarix.core.data_clzz.ApiEntity
import com.oblarix.core.jin_equips.TinsEquips
import com.oblarix.stand_in.StandInServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.BindException

/**
 * Plays the example game under Robolectric the way a player does: the stand-in server on the
 * loopback address that example/AndroidManifest.xml names, the game's activity, the SDK's screens
 * as they open, taps and typing, and screenshots under target/screens/.
 */
object Play {
    const val GAME_ID = "1001"
    const val GAME_KEY = "7f3a9c2e5b8d4f61a0c3e9b7d2f5a8c1"
    const val PORT = 18723

    /**
     * Started once per Robolectric sandbox; its state (accounts, orders...) lives as long as the
     * sandbox. On the manifest's port; where that is taken (another test JVM, or another sandbox of
     * this one) on any free port, the SDK pointed there as an /api answer would point it.
     */
    val server: StandInServer by lazy {
        val s = try {
            StandInServer(GAME_ID, GAME_KEY, PORT)
        } catch (e: BindException) {
            StandInServer(GAME_ID, GAME_KEY)
        }
        s.start()
        if (s.port != PORT) TinsEquips.instance.withGameApiUrl(ApiEntity(listOf(), listOf(), 0, s.baseUrl, listOf()))
        s
    }

    /** Runs the main looper until [done] holds or [ms] pass (HTTP answers arrive on other threads). */
    fun idle(ms: Long = 300, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    fun startGame(): GameActivity {
        server
        return Robolectric.buildActivity(GameActivity::class.java).setup().get()
    }

    /** Opens the activity the app last started, as the system would, or null. */
    fun follow(): Activity? {
        idle()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    fun <T : View> Activity.view(id: Int): T = findViewById<T>(id) ?: error("no view ${resources.getResourceEntryName(id)}")

    fun Activity.tap(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    fun Activity.type(id: Int, text: String) = view<EditText>(id).setText(text)

    /** The first shown TextView whose text contains [text], anywhere in the window. */
    fun Activity.findText(text: String): TextView? = find(window.decorView) { it is TextView && it.isShown && it.text.contains(text) } as TextView?

    fun find(v: View, test: (View) -> Boolean): View? {
        if (test(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), test)?.let { return it }
        return null
    }

    fun Activity.shot(name: String) {
        val root = window.decorView
        if (root.width == 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens").apply { mkdirs() }.resolve("$name.png").outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
