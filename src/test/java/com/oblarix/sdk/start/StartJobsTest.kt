package com.oblarix.sdk.start

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.KeyEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.ResultCall
import com.oblarix.core.api_helper.success
import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.core.data_clzz.AuthUser
import com.oblarix.core.utils.ApiCrypter
import com.oblarix.core.utils.MD5Util
import com.oblarix.example.GameActivity
import com.oblarix.example.Play
import com.oblarix.example.Play.findText
import com.oblarix.example.Play.idle
import com.oblarix.example.Play.login
import com.oblarix.sdk.global_api.Hole
import com.oblarix.sdk.gift_in.PresentPackActivity
import com.oblarix.sdk.library.xpopup.core.BasePopupView
import com.oblarix.sdk.semblance.GamePartDelegate
import com.oblarix.sdk.testimony.AuthActivity
import com.oblarix.sdk.testimony.proxy.TestimonyAgent
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.GameParamDecrypt
import com.oblarix.sdk.utils.KKUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Start and background (J01-J04), logout (J13) and the rules they rest on, played from the example game. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land")
class StartJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The example game as a fresh process starts it. Robolectric keeps static state between tests:
     * blankj's Utils, which tracks the top activity, is pointed at this test's application as its
     * file provider does at a process start.
     */
    private fun startGame(): GameActivity {
        Utils.init(app)
        return Play.startGame()
    }

    private fun gameCallbacks() = ShadowLog.getLogsForTag(GameActivity.TAG).map { it.msg }

    /** The code a signed request to [path] is answered with. */
    private fun call(path: String, vararg params: Pair<String, String>): Int {
        var code: Int? = null
        HttpHelper.newInstance().url(path).apply { params.forEach { addParam(it.first, it.second) } }
            .postString { r -> code = (r as? ResultCall.Failure)?.error?.code ?: 200 }
        assertTrue(idle(5000) { code != null })
        return code!!
    }

    /** The params of a request as the SDK signs and encrypts it, read back with the game's key. */
    private fun readSent(sent: Map<String, Any>): Map<*, *> = Gson().fromJson(
        ApiCrypter.decrypt(sent["data"] as String, MD5Util.toMd5(Play.GAME_KEY), MD5Util.toMd5(Play.GAME_ID).substring(8, 24)), Map::class.java)

    /** Posts the form fields [fields] to the stand-in as the SDK does, and returns its message. */
    private fun postRaw(path: String, fields: Map<String, Any>): String {
        val body = fields.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value.toString(), "UTF-8")}" }
        val conn = URL(Play.server.baseUrl + path).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        conn.outputStream.use { it.write(body.toByteArray()) }
        return Gson().fromJson(conn.inputStream.reader().readText(), Map::class.java)["message"] as String
    }

    @Test
    fun start() {
        // The crash of the game's last run, kept by KKCrashUtils (the SDK's uncaught-exception handler).
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread("game"), IllegalStateException("crash of the last run"))
        assertTrue(KKUtil.getCrashInfo().contains("crash of the last run"))
        login()
        startGame()
        assertTrue(Tingle.configurator.isReady)
        assertTrue(idle(20_000) {
            Tingle.configurator.gameApiUrl != null && Tingle.configurator.gameBackground != null &&
                Tingle.configurator.gameReadSatu != null && KKUtil.getCrashInfo().isEmpty()
        })
        assertEquals(Play.server.baseUrl, Tingle.configurator.gameApiUrl!!.url)
        assertEquals("Stand-in game backend", Tingle.configurator.gameBackground!!.companyInformation)
        assertTrue(Hole.ins.isRefreshToken)
    }

    @Test
    fun sessionExpiry() {
        val game = startGame()
        val user = login()
        AuthInfo.getLogInUser()!!.token = "expired"
        game.findText("User centre")!!.performClick()
        val centre = Play.follow() as PresentPackActivity
        assertTrue(idle(5000) { centre.isFinishing })
        assertTrue(Tingle.userEvent().isLogOut)
        assertEquals(AuthActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue("onLoginExit" in gameCallbacks())
        assertEquals(user.user, AuthInfo.getAccountList().first().user)
    }

    @Test
    fun onlyA400OutsideTokenEndsTheSession() {
        startGame()
        login()
        val heard = mutableListOf<String>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                heard += intent.action!!
            }
        }, IntentFilter(AuthInfo.USER_OUT_OF_TOKEN))
        // A refusal with another code leaves the session alone.
        assertEquals(0, call("/login", "user" to "nobody${System.nanoTime()}", "pass" to "x"))
        AuthInfo.getLogInUser()!!.token = "expired"
        // The token refresh's own 400 is its caller's to handle.
        assertEquals(400, call("/token"))
        assertFalse(Tingle.userEvent().isLogOut)
        assertTrue(heard.isEmpty())
        // Any other 400 ends it.
        assertEquals(400, call("/menuRed"))
        assertTrue(Tingle.userEvent().isLogOut)
        assertEquals(listOf(AuthInfo.USER_OUT_OF_TOKEN), heard)
        assertTrue("onLoginExit" in gameCallbacks())
    }

    @Test
    fun updatePrompt() {
        val game = startGame()
        login()
        val user = AuthInfo.getLogInUser()!!
        // The user's version is not newer than the bundled update number: no prompt.
        user.version = game.getString(com.oblarix.sdk.R.string.tingle_july_sdk_update_num).toInt()
        game.findText("Update")!!.performClick()
        idle()
        assertNull(game.findText("Update now"))

        user.version++
        user.force = 1
        game.findText("Update")!!.performClick()
        idle()
        val popup = Play.find(game.window.decorView) { it is BasePopupView } as BasePopupView
        assertNull(game.findText("Not now"))
        popup.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        assertTrue(popup.isShow)
        game.findText("Update now")!!.performClick()
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(user.download, view.dataString)
        assertTrue(user.download!!.startsWith(Play.server.baseUrl))
    }

    @Test
    fun roleReport() {
        val game = startGame()
        // Logged out, the role waits for a login: the login screen opens.
        Tingle.userEvent().userClear(null, false)
        TestimonyAgent::class.java.getDeclaredField("mLast").apply { isAccessible = true }.setLong(Tingle.userEvent(), 0)
        game.findText("Role")!!.performClick()
        assertEquals(AuthActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        login()
        game.findText("Role")!!.performClick()
        assertTrue(idle(5000) { ShadowLog.getLogsForTag("UpLoadPartBean").any { it.msg.startsWith("onResultRaw") } })
        val sent = readSent(GameParamDecrypt().onEncrypt("/menuRed", emptyMap()))
        assertEquals(listOf("r1", "Hero", "10", "a1", "s1"),
            listOf("role_gid", "role_name", "role_level", "role_server", "role_server_id").map { sent[it] })
    }

    @Test
    fun logout() {
        val game = startGame()
        val user = login()
        GamePartDelegate.getInstance().roleInfoRoleName("Hero")
        game.findText("Logout")!!.performClick()
        assertTrue(Tingle.userEvent().isLogOut)
        assertTrue(GamePartDelegate.getInstance().roleInfo().isEmpty())
        assertFalse("onLoginExit" in gameCallbacks())
        assertEquals(user.userid, AuthInfo.getAccountList().first().userid)

        login()
        Tingle.userEvent().userClear(game)
        assertTrue(Tingle.userEvent().isLogOut)
        assertTrue("onLoginExit" in gameCallbacks())
    }

    @Test
    fun signedRequestsAreReadOnlyWithTheirSignAndKey() {
        startGame()
        // Characters that the form and JSON encodings both touch come back as they were sent.
        val name = "Zoë & 名=${System.nanoTime()}"
        assertEquals(name, login(name).user)

        val sent = GameParamDecrypt().onEncrypt("/login", mapOf("user" to name, "pass" to "secret1"))
        assertEquals("Success", postRaw("/login", sent))
        assertEquals("The request could not be read", postRaw("/login", sent + ("sign" to MD5Util.toMd5("forged"))))
        val otherKey = ApiCrypter.encrypt(Gson().toJson(readSent(sent)), MD5Util.toMd5("another game key"), MD5Util.toMd5(Play.GAME_ID).substring(8, 24))
        assertEquals("The request could not be read", postRaw("/login", sent + ("data" to otherKey)))
        // Signed for another endpoint, the same params are refused.
        assertEquals("The request could not be read", postRaw("/register", sent))
    }

    @Test
    fun savedAccountsAreOrderedAndUnique() {
        startGame()
        val ann = login()
        Thread.sleep(5)
        val bob = login()
        assertEquals(listOf(bob.userid, ann.userid), AuthInfo.getAccountList().take(2).map { it.userid })
        Thread.sleep(5)
        // Ann logs in again: her entry moves to the top with the new token, and is not added twice.
        var again: AuthUser? = null
        HttpHelper.newInstance().url("/login").addParam("user", ann.user!!).addParam("pass", "secret1")
            .post(null, ClazzParse<AuthUser>(AuthUser::class.java)) { r -> r.success { AuthInfo.saveLogInUser(it); again = it } }
        assertTrue(idle(5000) { again != null })
        val list = AuthInfo.getAccountList()
        assertEquals(listOf(ann.userid, bob.userid), list.take(2).map { it.userid })
        assertEquals(1, list.count { it.userid == ann.userid })
        assertEquals(again!!.token, list[0].token)
        AuthInfo.exitLogin()
        assertEquals(list.size, AuthInfo.getAccountList().size)
    }
}
