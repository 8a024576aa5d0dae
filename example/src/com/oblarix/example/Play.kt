package com.oblarix.example

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.success
import com.oblarix.core.data_clzz.ApiEntity
import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.core.data_clzz.AuthUser
import com.oblarix.core.jin_equips.TinsEquips
import com.oblarix.core.utils.ToastView
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.stand_in.StandInServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.BindException

/**
 * Plays the example game under Robolectric the way a player does: the stand-in server on the
 * loopback address that example/AndroidManifest.xml names, the game's activity, the SDK's screens
 * as they open, taps, and screenshots under target/screens/; and the steps the SDK's tests share.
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

    /**
     * A new account on the stand-in, logged in through the real /register and saved as the login
     * screen saves it; a password-less one signs in with a sign-in service (/loginthird).
     */
    fun login(name: String = "jc${System.nanoTime()}", withPassword: Boolean = true): AuthUser {
        server // running before the game starts
        val call = HttpHelper.newInstance()
        if (withPassword) call.url("/register").addParam("user", name).addParam("pass", "secret1").addParam("verify", "secret1")
        else call.url("/loginthird").addParam("login_type", "google").addParam("openid_login_type", name)
        var user: AuthUser? = null
        call.post(null, ClazzParse(AuthUser::class.java)) { r -> r.success { AuthInfo.saveLogInUser(it); user = it } }
        assertTrue(idle(5000) { user != null })
        return user!!
    }

    /**
     * A game has one Application; Robolectric makes one a test, while the SDK's hooks (PageListen,
     * blankj's Utils that follows the top activity) stay on the first: this test's Application gets them.
     */
    fun attachToThisApp() {
        val app = RuntimeEnvironment.getApplication()
        Utils.init(app)
        if (Tingle.getContext() !== app) {
            @Suppress("UNCHECKED_CAST")
            (Application::class.java.getDeclaredField("mActivityLifecycleCallbacks").apply { isAccessible = true }
                .get(Tingle.getContext()) as List<Application.ActivityLifecycleCallbacks>)
                .filter { it.javaClass.name.startsWith("com.oblarix.") }.forEach(app::registerActivityLifecycleCallbacks)
        }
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

    /** The shown view with this id (panels and sub-pages reuse ids). */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> Activity.shown(id: Int): T =
        find(window.decorView) { it.id == id && it.isShown } as T? ?: error("no shown ${resources.getResourceEntryName(id)}")

    fun Activity.tap(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /** ToastView shows one toast per 2 s: a fresh window, and no toast yet; the next one shown is the one to read. */
    fun freshToast() {
        ToastView::class.java.getDeclaredField("mTime").apply { isAccessible = true }.setLong(null, 0)
        ShadowToast.reset()
    }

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
