package com.oblarix.sdk.pay

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.widget.ListView
import android.widget.TextView
import com.oblarix.core.bargains.BargainBean
import com.oblarix.example.GameActivity
import com.oblarix.example.Play
import com.oblarix.example.Play.findText
import com.oblarix.example.Play.idle
import com.oblarix.example.Play.tap
import com.oblarix.example.Play.view
import com.oblarix.sdk.R
import com.oblarix.sdk.bargain.PaymentTinActivity
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.extra.ByAndroidPayingActivityTinBaseActivity
import com.oblarix.sdk.utils.trade.ui.PayWebViewActivityPanelTinBaseActivity
import com.oblarix.sdk.utils.trade.ui.widgets.PayWebView
import com.oblarix.stand_in.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.net.URL

/**
 * J15: the game's Pay button, the channel list from /payments, /pay and what each answer's mode
 * opens, up to the game's BargainListener (the example game logs "pay success"/"pay error").
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land")
class PayTest {
    private lateinit var game: GameActivity

    @Test
    fun payOnWebPage() {
        start()
        // A call without a server is refused with a toast, and no payment screen opens.
        val refused = Tingle.onPaying().onPlayingParam(null).order("o1").money("6.99").payId("gem_60")
            .roleId("r1").roleName("Hero").level("10").info("60 gems").startPaying(game)
        assertEquals("what is the Server", refused)
        assertEquals(game.getString(R.string.tingle_the_oder_info_not_in_all), toast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        val pay = openPay()
        assertEquals(listOf("Web payment", "Platform wallet", "Other payment", "Wallet app", "Card in the browser"), channels(pay))
        assertEquals("60 gems\t$6.99", pay.view<TextView>(R.id.pay_order_tv).text.toString())
        choose(pay, "Web payment")
        val (request, page) = openForResult(pay)
        assertTrue(page is PayWebViewActivityPanelTinBaseActivity)
        // An image the page offers whose data is no base64 fails with a toast.
        shadowOf(Play.find(page.window.decorView) { it is PayWebView } as PayWebView).downloadListener
            .onDownloadStart("data:image/png;base64,not*base64", "", "", "image/png", 0)
        assertEquals(game.getString(R.string.tingle_data_exception), toast())
        idle(2100) // toasts come at most one in two seconds
        assertTrue(answerPage(page).startsWith("${Play.server.baseUrl}/payPage?sn="))
        deliver(pay, request, page)
        assertEquals(listOf("pay error"), callbacks())
        assertEquals(game.getString(R.string.tingle_str_pay_fail_hint), toast())
        assertTrue(pay.isFinishing)
    }

    /** What each mode of the /pay answer opens, and what reaches the game, while billing answers unpaid. */
    @Test
    fun modesWhileUnpaid() {
        start()
        // yxpay: the stand-in refuses the unpaid order; its message shows, the screen stays open.
        val pay = openPay()
        choose(pay, "Platform wallet")
        assertEquals("Payment not completed: billing is not available on this server", toast())
        assertFalse(pay.isFinishing)
        // browser: the pay page opens outside.
        val browser = ComponentName("org.browser", "org.browser.Main")
        shadowOf(game.packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http")
            })
        }
        choose(pay, "Card in the browser")
        val view = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertTrue(view.dataString!!.startsWith("${Play.server.baseUrl}/payPage?sn="))
        assertEquals(emptyList<String>(), callbacks())
        // A pay app's mode: the Android paying screen loads the order's page; its answer is reported.
        choose(pay, "Wallet app")
        var (request, page) = openForResult(pay)
        assertTrue(page is ByAndroidPayingActivityTinBaseActivity)
        assertTrue(answerPage(page).startsWith("${Play.server.baseUrl}/payPage?sn="))
        deliver(pay, request, page)
        assertEquals(listOf("pay error"), callbacks())
        assertTrue(pay.isFinishing)
        // custom: the conversion page with the order; leaving it with back closes without a callback.
        val custom = openPay()
        choose(custom, "Other payment")
        openForResult(custom).let { request = it.first; page = it.second }
        val url = shadowOf(Play.find(page.window.decorView) { it is PayWebView } as PayWebView).lastLoadedUrl
        assertTrue(url, url.startsWith("${Play.server.baseUrl}/conversion") && url.contains("changeid=gem_60"))
        page.onBackPressed()
        deliver(custom, request, page)
        assertTrue(custom.isFinishing)
        assertEquals(listOf("pay error"), callbacks())
    }

    /** Only here does billing answer paid: a subclass of the stand-in that this test starts. */
    @Test
    fun paidOrdersReportSuccess() {
        start(login = false)
        val billing = object : StandInServer(Play.GAME_ID, Play.GAME_KEY, 0) {
            override fun paid() = true
        }
        billing.start()
        val api = Tingle.getConfigurator().gameApiUrl!!
        try {
            Tingle.getConfigurator().withGameApiUrl(api.copy(url = billing.baseUrl))
            Play.login() // on the billing server: HttpHelper reads the configured API url
            choose(openPay(), "Platform wallet")
            val wallet = callbacks().single()
            assertTrue(wallet, wallet.startsWith("pay success {") && wallet.contains("\"pay\":\"yxpay\"") && wallet.contains("\"changeid\":\"gem_60\""))
            val pay = openPay()
            pay.tap(R.id.pay_btn)
            val (request, page) = openForResult(pay)
            answerPage(page)
            deliver(pay, request, page)
            assertTrue(callbacks()[1].startsWith("pay success {"))
            assertTrue(pay.isFinishing)
        } finally {
            Tingle.userEvent().onExitLogin(game)
            Tingle.getConfigurator().withGameApiUrl(api)
            billing.stop()
        }
    }

    /** The game started as a fresh process starts it (PageListen asks /api once), and a new account logged in. */
    private fun start(login: Boolean = true) {
        Play.attachToThisApp()
        game = Play.startGame()
        assertTrue(idle(5000) { Tingle.getConfigurator().gameApiUrl != null })
        if (login) Play.login()
    }

    /** The game's Pay button, up to the payment screen with its channels loaded. */
    private fun openPay(): PaymentTinActivity {
        game.findText("Pay")!!.performClick()
        val pay = Play.follow() as PaymentTinActivity
        assertTrue(idle(5000) { pay.view<ListView>(R.id.mListView).count > 0 })
        return pay
    }

    private fun channels(pay: Activity): List<String> = pay.view<ListView>(R.id.mListView).adapter.let { a ->
        (0 until a.count).map { (a.getItem(it) as BargainBean.NorBargainBeanListItem).payName }
    }

    private fun choose(pay: Activity, channel: String) {
        val row = channels(pay).indexOf(channel)
        pay.view<ListView>(R.id.mListView).performItemClick(null, row, row.toLong())
        idle(2100) // toasts come at most one in two seconds
        pay.tap(R.id.pay_btn)
        idle(3000) { toast() != null && callbacks().isNotEmpty() }
    }

    private fun callbacks() = ShadowLog.getLogsForTag(GameActivity.TAG).map { it.msg }.filter { it.startsWith("pay ") }

    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_text)?.text?.toString()

    /** Opens the activity [pay] started for a result, as the system would. */
    private fun openForResult(pay: Activity): Pair<Intent, Activity> {
        val request = shadowOf(pay).nextStartedActivityForResult.intent
        val cls = Class.forName(request.component!!.className).asSubclass(Activity::class.java)
        return request to Robolectric.buildActivity(cls, request).setup().get().also { idle() }
    }

    /** What the page does (Robolectric runs no script): hands its own answer to window.PayWebView. */
    private fun answerPage(page: Activity): String {
        val web = Play.find(page.window.decorView) { it is PayWebView } as PayWebView
        val url = shadowOf(web).lastLoadedUrl
        val paid = Regex("""PayWebView\.onPayResult\((\w+)\)""").find(URL(url).readText())!!.groupValues[1]
        val bridge = shadowOf(web).getJavascriptInterface("PayWebView")
        bridge.javaClass.getDeclaredMethod("onPayResult", Boolean::class.java).apply { isAccessible = true }
            .invoke(bridge, paid.toBoolean())
        idle()
        return url
    }

    /** The finished page's result goes back to the payment screen, as the system hands it. */
    private fun deliver(pay: Activity, request: Intent, page: Activity) {
        assertTrue(page.isFinishing)
        shadowOf(pay).receiveResult(request, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        idle()
    }
}
