/*
 * Plays the login screen's jobs end to end under Robolectric. Each test first sets the server
 * state it needs through call or logIn. It then calls openLogin, which resets the SDK's login
 * state, seeds saved accounts and the first-launch flag, taps the game's Login and builds
 * AuthActivity from the intent that tap started. The tests fill fields with put, tap with press
 * and read the resulting toast with toast. assertLoggedIn ends each successful path by checking
 * the finished activity, the logged-in user, the game's onLoginSuccess log line and the saved
 * account list. Server setup must come before openLogin, because openLogin replaces the saved
 * accounts with its argument.
 */
package com.oblarix.sdk.login

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.success
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.core.data_clzz.AuthUser
import com.oblarix.core.utils.GameConfigBean
import com.oblarix.core.widgets.abs_view_panel.ViewPanelRootView
import com.oblarix.example.Play
import com.oblarix.example.Play.findText
import com.oblarix.example.Play.idle
import com.oblarix.example.Play.shown
import com.oblarix.sdk.R
import com.oblarix.sdk.browse.WebViewActivity
import com.oblarix.sdk.gift_in.PresentPackActivity
import com.oblarix.sdk.global_api.WorkGround
import com.oblarix.sdk.library.xpopup.XPopup
import com.oblarix.sdk.library.xpopup.core.BasePopupView
import com.oblarix.sdk.testimony.AuthActivity
import com.oblarix.sdk.testimony.proxy.TestimonyAgent
import com.oblarix.sdk.testimony.user_account_switch.TokenAuthViewPanel
import com.oblarix.sdk.testimony.view_panel.ContactSeverPop
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.HttpRequestFrame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The login screen's jobs (J05-J12, J14) as a player runs them: the example game's Login button,
 * the real AuthActivity and its panels, the stand-in server behind them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land")
class LoginJobsTest {

    // ------------------------------------------------------------------ the jobs

    @Test
    fun j05AccountLogin() {
        // unique appends part of the nano clock, so each run registers a new name on the server.
        val user = unique("ann")
        call("/register", "user" to user, "pass" to "secret1", "verify" to "secret1")
        val login = openLogin()
        login.put(R.id.ext_account, user)
        login.put(R.id.ext_pass, "wrong1")
        login.press(R.id.btn_login)
        // The server's wrong-password message is toasted, the screen stays open and the player is
        // still logged out.
        assertEquals("Wrong password", toast())
        assertFalse(login.isFinishing)
        assertTrue(Tingle.userEvent().isLogOut)

        login.put(R.id.ext_pass, "secret1")
        login.press(R.id.btn_login)
        assertLoggedIn(login, user)
        // openLogin started from an empty account list, so only the successful login is saved and
        // the wrong attempt left nothing.
        assertEquals(listOf(user), AuthInfo.getAccountList().map { it.user })
    }

    @Test
    fun j06SignUp() {
        val user = unique("bea")
        val login = openLogin()
        login.press(R.id.ll_register)
        // ll_register pushes the sign-up form onto the panel stack, so its fields are read from
        // top rather than from the activity.
        val form = top(login)
        form.put(R.id.mAccountTv, user)
        form.put(R.id.ext_pass, "secret2")
        form.put(R.id.cs_confirm_pass, "secret2")
        // Each checkbox press toggles the agreement. After this first press the submit is refused
        // with tingle_tip; after the second press it goes through.
        form.press(R.id.checkbox)
        form.press(R.id.cs_login)
        assertEquals(text(R.string.tingle_tip), toast())
        assertTrue(Tingle.userEvent().isLogOut)

        form.press(R.id.checkbox)
        form.press(R.id.cs_login)
        assertLoggedIn(login, user)
        assertEquals(text(R.string.tingle_str_register_success), toast())
    }

    @Test
    fun j07MobileLogin() {
        val login = openLogin()
        login.press(R.id.cs_mobile_login_btn)
        login.press(R.id.mCountryCode)
        val regions = login.shown<RecyclerView>(R.id.rv_country)
        val region = regions.getChildAt(1) // another region than the device's
        region.performClick()
        idle()
        // The chosen row's code is copied into the field that shows the country code.
        assertEquals(region.findViewById<TextView>(R.id.tv_code).text, login.shown<TextView>(R.id.tvCountryCode).text)

        val mobile = unique("09")
        login.put(R.id.mobileTv, mobile)
        val send = login.shown<TextView>(R.id.btn_mobile_reg_code)
        login.press(R.id.btn_mobile_reg_code)
        // The send button stops being clickable once the countdown starts, and its label then
        // shows 60 seconds.
        idle(10_000) { !send.isClickable }
        assertEquals(text(R.string.tingle_str_reget_verification_code_count_down, "60"), send.text)
        // The code is the one the server issued for this number under the "login" type.
        val code = Play.server.issuedCode("login", mobile)

        // An empty code is refused on the client with a toast before any request.
        login.put(R.id.edt_mobile_reg_et, "")
        login.press(R.id.txt_mobile_verify_next)
        assertEquals(text(R.string.tingle_str_enter_verification_code_alert), toast())
        login.put(R.id.edt_mobile_reg_et, code)
        login.press(R.id.txt_mobile_verify_next)
        assertLoggedIn(login, mobile)
    }

    @Test
    fun j08PasswordReset() {
        val mobile = unique("08")
        // The mobile account exists before the reset, because sending a login code and logging in
        // with it creates it.
        call("/sms", "user" to mobile, "type" to "login")
        call("/mobile", "user" to mobile, "code" to Play.server.issuedCode("login", mobile))
        val login = openLogin()
        login.press(R.id.ll_forget)
        val form = top(login)
        form.put(R.id.mobileTv, mobile)
        form.press(R.id.cs_auth_code_btn)
        // The code button locks once the "reset" code has been issued, so the next line can read
        // that code.
        idle(10_000) { !form.findViewById<View>(R.id.cs_auth_code_btn).isClickable }
        form.put(R.id.cs_auth_code, Play.server.issuedCode("reset", mobile))
        form.put(R.id.ext_pass, "newpass8")
        form.press(R.id.cs_login)
        assertEquals(text(R.string.tingle_tip), toast())
        form.press(R.id.checkbox)
        form.press(R.id.cs_login)
        assertEquals(text(R.string.tingle_str_reset_password_success_hint), toast())

        // Back on the login panel, logging in with the new password shows the reset took effect.
        form.press(R.id.cs_page_back)
        login.put(R.id.ext_account, mobile)
        login.put(R.id.ext_pass, "newpass8")
        login.press(R.id.btn_login)
        assertLoggedIn(login, mobile)
    }

    @Test
    fun j09TouristLogin() {
        // With isTourist = 0 the other-login entry is hidden. That screen is dropped, and the next
        // openLogin restores the served config.
        assertEquals(View.GONE, openLogin(config = GameConfigBean(isTourist = 0)).findViewById<View>(R.id.tv_other_login).visibility)
        val login = openLogin()
        login.press(R.id.tv_other_login)
        val panel = top(login)
        panel.press(R.id.main_july_mobile_reg_rb)
        panel.press(R.id.btn_dialog_s)
        assertEquals(text(R.string.tingle_tip), toast())
        assertTrue(Tingle.userEvent().isLogOut)
        panel.press(R.id.main_july_mobile_reg_rb)
        panel.press(R.id.btn_dialog_s)
        assertLoggedIn(login, "guest")
    }

    @Test
    fun j10ThirdPartyLogin() {
        var login = openLogin()
        // A sign-in's wait that follows an ended one still lasts its full 15 s.
        val wait = top(login).findViewById<HttpRequestFrame>(R.id.mLoading)
        wait.showLoading()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14))
        wait.showContent()
        wait.showLoading()
        // The wait shows 16 s after the first showLoading but only 2 s after the second, so
        // isRequesting being true shows the 15 s timer restarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(wait.isRequesting)
        wait.showContent()

        // Unchecking the agreement makes a provider tap refuse with tingle_tip and leaves the
        // player logged out.
        login.press(R.id.checkbox)
        login.press(R.id.google_icon)
        assertEquals(text(R.string.tingle_tip), toast())
        assertTrue(Tingle.userEvent().isLogOut)

        // Each provider runs on a fresh screen. Its user name begins with the type and an
        // underscore, and mLogInType records the type.
        mapOf(R.id.google_icon to "google", R.id.facebook_icon to "facebook", R.id.twitter_icon to "twitter",
            R.id.line_icon to "line", R.id.tiktok_icon to "TikTok").forEach { (button, type) ->
            login = openLogin()
            login.press(button)
            assertLoggedIn(login, "${type}_")
            assertEquals(type, AuthInfo.getLogInUser().mLogInType)
        }
    }

    @Test
    fun j11SavedAccounts() {
        val (old, new, gone) = listOf("cid", "dan", "eve").map { unique(it) }
        // Logging in in order stamps rising lastLogInTime values, so old < new < gone.
        val saved = listOf(old, new, gone).map { user ->
            call("/register", "user" to user, "pass" to "secret3", "verify" to "secret3")
            logIn(user, "secret3")
        }
        val login = openLogin(saved)
        val panel = top(login)
        val name = panel.findViewById<TextView>(R.id.tv_username)
        // The panel shows the account with the latest lastLogInTime.
        assertEquals(gone, name.text)

        panel.press(R.id.tv_username)
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<ListView>(R.id.mListView)
        // The drop-down lists accounts newest first.
        assertEquals(listOf(gone, new, old), (0 until list.count).map { (list.getItemAtPosition(it) as AuthUser).user })
        // Deleting row 0 (gone) moves the name to the next newest account, new.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.img_login_delete).performClick()
        assertEquals(new, name.text)
        // After the deletion the list is [new, old], so position 1 selects old.
        list.performItemClick(null, 1, 1)
        idle()
        assertEquals(old, name.text)

        panel.press(R.id.checkbox)
        panel.press(R.id.btn_login)
        assertEquals(text(R.string.tingle_tip), toast())
        panel.press(R.id.checkbox)
        panel.press(R.id.btn_login)
        assertLoggedIn(login, old)
        // Only the deleted account is missing; the login added no duplicate of old.
        assertEquals(setOf(new, old), AuthInfo.getAccountList().map { it.user }.toSet())
        // The login's time is written back onto the saved entry for old.
        assertEquals(AuthInfo.getLogInUser().lastLogInTime, AuthInfo.getAccountList().single { it.user == old }.lastLogInTime)
    }

    /** A saved login the server no longer knows (code 400), or none left, gives the login form. */
    @Test
    fun j11SavedAccountFallbacks() {
        val user = unique("fay")
        call("/register", "user" to user, "pass" to "secret4", "verify" to "secret4")
        val expired = logIn(user, "secret4").apply { token = "expired" }
        var login = openLogin(listOf(expired))
        login.press(R.id.btn_login)
        assertEquals("Your login has expired, please log in again", toast())
        // After the expiry toast, the login form (which has ext_account) replaces the
        // saved-account panel within 3 s.
        assertTrue(idle(3000) { top(login).findViewById<View>(R.id.ext_account) != null })

        login = openLogin(listOf(expired))
        login.press(R.id.tv_username)
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<ListView>(R.id.mListView)
        // Deleting the only saved account also falls back to the login form.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.img_login_delete).performClick()
        assertTrue(idle(3000) { top(login).findViewById<View>(R.id.ext_account) != null })
    }

    @Test
    fun j12Agreements() {
        // With firstLaunch set, the first tap on other-login shows the agreement popup.
        val login = openLogin(firstLaunch = true)
        login.press(R.id.tv_other_login)
        login.press(R.id.btn_nu_agree)
        assertTrue(login.shown<View>(R.id.mSecondLayout).isShown)
        outside(login)
        // Dismissing the popup by a tap outside leaves the first-launch flag set.
        assertTrue(Tingle.configurator.isFirstLaunched)
        assertTrue(top(login).findViewById<View>(R.id.google_icon) != null)

        login.press(R.id.tv_policy)
        // The policy and service pages load into the panel's web view with the game's id as a
        // query.
        assertTrue(loaded(top(login)).endsWith("/policy.html?game=1001"))
        top(login).press(R.id.img_web_view_back)
        assertTrue(idle(3000) { top(login).findViewById<View>(R.id.google_icon) != null })
        login.press(R.id.tv_server)
        assertTrue(loaded(top(login)).endsWith("/service.html?game=1001"))
        top(login).press(R.id.img_web_view_back)

        login.press(R.id.tv_other_login)
        login.press(R.id.btn_agree)
        // Agreeing clears the first-launch flag, so other-login now opens its panel directly.
        assertFalse(Tingle.configurator.isFirstLaunched)
        top(login).press(R.id.btn_mobile_reg_policy)
        // The registration protocol opens a separate WebViewActivity, taken with Play.follow,
        // rather than a panel.
        assertTrue(loaded((Play.follow() as WebViewActivity).window.decorView).endsWith("/registerProtocol.html?game=1001"))
        top(login).press(R.id.play_page_back)
        login.press(R.id.google_icon)
        assertLoggedIn(login, "google_")
    }

    @Test
    fun j14ContactService() {
        val login = openLogin()
        login.press(R.id.contact_sever)
        // While logged out, the contact page lists the e-mail but has no online-service row.
        val service = Play.follow() as PresentPackActivity
        assertTrue(idle(10_000) { service.findText("support@game.test") != null })
        assertNull(service.findText("Online service"))

        // Nothing in the SDK opens ContactSeverPop yet: shown here the way XPopup shows any popup.
        XPopup.Builder(login).asCustom(ContactSeverPop(login)).show()
        assertTrue(idle(10_000) { login.findText("Contact us, we answer within a day.") != null })
        assertNotNull(login.findText("LINE @game-support"))
        // mCopy puts the e-mail on the system clipboard.
        login.press(R.id.mCopy)
        val clip = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
        assertEquals("support@game.test", clip.primaryClip!!.getItemAt(0).text)
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The example game's Login button while logged out, with [saved] accounts from earlier logins.
     * The SDK's singletons outlive a test in this JVM, so each test sets the state it starts from.
     */
    private fun openLogin(saved: List<AuthUser> = emptyList(), firstLaunch: Boolean = false, config: GameConfigBean? = null): AuthActivity {
        val game = Play.startGame()
        // PageListen hears the first test's application only: later tests fetch /config as its 15 s tick does.
        if (Tingle.configurator.gameBackground == null) WorkGround.onConfig(game)
        idle(10_000) { Tingle.configurator.gameBackground != null }
        // These lines log out, end any login in progress, seed accounts and set the first-launch
        // flag, all before Login is tapped.
        Tingle.userEvent().userClear(null, false)
        Tingle.userEvent().endLogin()
        AuthInfo.setAccounts(saved)
        Tingle.configurator.firstLaunched(firstLaunch)
        // onLogin opens the screen at most once per 3 s.
        TestimonyAgent::class.java.getDeclaredField("mLast").apply { isAccessible = true }.setLong(Tingle.userEvent(), 0)
        game.findText("Login")!!.performClick()
        // The served config is kept. An override applies only while AuthActivity is built and is
        // then restored, so later screens see the served config.
        val served = Tingle.configurator.gameBackground
        config?.let { Tingle.configurator.withGameBackground(it) }
        // The intent the tap started is built into a real AuthActivity.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(AuthActivity::class.java, intent).setup().get().also {
            Tingle.configurator.withGameBackground(served)
            idle()
        }
    }

    /**
     * Returns the last URL loaded into the page's web_view_frame.
     */
    private fun loaded(page: View) = shadowOf(page.findViewById<WebView>(R.id.web_view_frame)).lastLoadedUrl

    /** A tap outside the popup shown over [activity]. */
    private fun outside(activity: Activity) {
        val popup = Play.find(activity.window.decorView) { it is BasePopupView }!!
        // An ACTION_UP at (1, 1), in the window's top-left corner, reaches the popup's own touch
        // handling. The 600 ms idle lets the dismissal run.
        popup.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle(600)
    }

    private fun unique(prefix: String) = prefix + (System.nanoTime() % 100_000_000)

    private fun text(id: Int, vararg args: Any) = RuntimeEnvironment.getApplication().getString(id, *args)

    /** The panel on top of the login screen's stack. */
    private fun top(login: Activity): View = login.findViewById<ViewPanelRootView>(R.id.mRootContainer).lastViewHolderContentView!!

    /**
     * An Activity is searched through Play.shown, while a View, such as a panel from top, is
     * searched with findViewById.
     */
    private fun Any.view(id: Int): View = if (this is Activity) shown(id) else (this as View).findViewById(id)

    /**
     * The cast throws if the id names a view that is not an EditText.
     */
    private fun Any.put(id: Int, text: String?) = (view(id) as EditText).setText(text)

    /** Taps the view and waits for what it starts; the next toast shown is the one to read. */
    private fun Any.press(id: Int) {
        Play.freshToast()
        view(id).performClick()
        idle(600)
    }

    private fun toast(): String {
        // Waits up to 10 s for any toast and returns an empty string if none came. It prefers the
        // SDK's toast_text view and falls back to the plain toast text.
        idle(10_000) { ShadowToast.getLatestToast() != null }
        val toast = ShadowToast.getLatestToast() ?: return ""
        return toast.view?.findViewById<TextView>(R.id.toast_text)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    private fun assertLoggedIn(login: Activity, user: String) {
        // The activity finishing within 10 s is taken as the end of the login path.
        assertTrue(idle(10_000) { login.isFinishing })
        // startsWith is used because third-party users only begin with the expected prefix.
        assertTrue(AuthInfo.getLogInUser().user!!.startsWith(user))
        val said = ShadowLog.getLogsForTag("ExampleGame").last { it.msg.startsWith("onLoginSuccess") }.msg
        // The game's logged onLoginSuccess JSON must carry the exact logged-in name.
        assertTrue(said, said.contains("\"user\":\"${AuthInfo.getLogInUser().user}\""))
        assertTrue(AuthInfo.getAccountList().any { it.user == AuthInfo.getLogInUser().user })
    }

    /** A request as the SDK sends it, for the server state a test starts from. */
    private fun call(path: String, vararg params: Pair<String, String?>) {
        Play.server
        var done = false
        // Null values go out as empty strings. done is set only by successRaw, so a failed request
        // fails the assertion with the path as its message.
        HttpHelper.newInstance().url(path).addParam(params.associate { it.first to (it.second ?: "") })
            .postString { it.successRaw { done = true } }
        assertTrue(path, idle(10_000) { done })
    }

    /** An earlier login on this device: the server's user, as the SDK keeps it. */
    private fun logIn(user: String, pass: String): AuthUser {
        Play.server
        var found: AuthUser? = null
        HttpHelper.newInstance().url("/login").addParam("user", user).addParam("pass", pass)
            .post(null, ClazzParse(AuthUser::class.java)) { it.success { u -> found = u } }
        idle(10_000) { found != null }
        // Stamping nanoTime makes each later call sort after earlier ones. The !! throws if no
        // login answered within 10 s.
        found!!.lastLogInTime = System.nanoTime()
        return found!!
    }
}
