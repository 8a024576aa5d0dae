package com.oblarix.sdk.centre

import android.app.Activity
import android.content.Context
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.oblarix.core.buffered.ACache
import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.core.data_clzz.AuthUser
import com.oblarix.example.GameActivity
import com.oblarix.example.Play
import com.oblarix.example.Play.idle
import com.oblarix.sdk.R
import com.oblarix.sdk.browse.WebViewActivity
import com.oblarix.sdk.centre.CentreSteps.PASS
import com.oblarix.sdk.centre.CentreSteps.assertSoon
import com.oblarix.sdk.centre.CentreSteps.call
import com.oblarix.sdk.centre.CentreSteps.press
import com.oblarix.sdk.centre.CentreSteps.shown
import com.oblarix.sdk.centre.CentreSteps.text
import com.oblarix.sdk.centre.CentreSteps.textOf
import com.oblarix.sdk.centre.CentreSteps.toast
import com.oblarix.sdk.centre.CentreSteps.type
import com.oblarix.sdk.gift_in.sub_page.profile.UserProfileFun
import com.oblarix.sdk.gift_in.sub_page.profile.account_band.AccountBandWithMobileDialog
import com.oblarix.sdk.gift_in.sub_page.profile.sys_msg.SysMsgBean
import com.oblarix.sdk.tingle.Tingle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** J19-J23, the Profile tab: its rows and links, system messages, the account name, the password and bound accounts. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land")
class ProfileTest {

    /** J19: /userMainCenter's rows under the player's header, clearing the cache, a web link. */
    @Test
    fun profile() {
        val user = Play.login()
        ACache.get().put("news", "x".repeat(4096))
        val centre = CentreSteps.openCentre()
        assertSoon(user.user) { centre.shown<TextView>(R.id.mInfoUserAccount)?.text?.toString() }
        assertEquals(listOf("Account settings", "Password settings", "Accounts binding", "Online issue history", "Clear cache", "Events"),
            rows(centre).map { it.name })
        val empty = Formatter.formatFileSize(centre, 0)
        assertNotEquals(empty, rows(centre)[4].description)
        openRow(centre, "Clear cache")
        assertSoon(empty) { rows(centre)[4].description }

        openRow(centre, "Events")
        val web = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        GiftBagTest.assertPageGreets(web.getStringExtra("url")!!, user)
    }

    /** J20: the header's bell opens /systemMessageList, one page after another as the player scrolls, to its end. */
    @Test
    fun systemMessages() {
        Play.login()
        val centre = CentreSteps.openCentre()
        centre.press(R.id.mNotifyFrame)
        val list = centre.shown<RecyclerView>(R.id.mRecyclerView)!!
        @Suppress("UNCHECKED_CAST")
        val messages = list.adapter as BaseQuickAdapter<SysMsgBean, *>
        assertSoon(10) { messages.data.size }
        list.scrollToPosition(messages.itemCount - 1)
        assertSoon(12) { messages.data.size }
        // The third page is empty: the list ends there.
        list.scrollToPosition(messages.itemCount - 1)
        idle(1000)
        assertEquals(12, messages.data.size)
        assertEquals(listOf("Welcome", "Maintenance", "Patch 1.3"), listOf(0, 1, 11).map { messages.data[it].title })
    }

    /** J21: a new account name under the password; an empty name is refused first. */
    @Test
    fun renameAccount() {
        val user = Play.login()
        val centre = CentreSteps.openCentre()
        openRow(centre, "Account settings")
        assertSoon(user.user) { centre.textOf(R.id.mAccountPri) }
        centre.press(R.id.keep)
        assertEquals(text(R.string.tingle_account_setting_input_account_new), toast())

        val name = "jcnew${System.nanoTime()}"
        centre.type(R.id.account_setting_input_account_new, name)
        centre.type(R.id.account_setting_pass_word, PASS)
        centre.press(R.id.keep)
        assertEquals(text(R.string.tingle_account_setting_succeed), toast())
        // Back on the profile under the new name; the login screen's account list has it too.
        assertSoon(name) { centre.shown<TextView>(R.id.mInfoUserAccount)?.text?.toString() }
        assertEquals(name, AuthInfo.getAccountList().first { it.userid == user.userid }.user)
    }

    /** J21: a player who signed in without a password is asked to set one before renaming. */
    @Test
    fun renameNeedsAPasswordFirst() {
        Play.login(withPassword = false)
        val centre = CentreSteps.openCentre()
        openRow(centre, "Account settings")
        assertSoon(true) { centre.shown<View>(R.id.tips_pw) != null }
        centre.press(R.id.tips_pw)
        assertSoon(text(R.string.tingle_pw_set)) { centre.shown<TextView>(R.id.mNavBack)?.text?.toString() }
        assertNull(centre.shown<View>(R.id.password_setting_primary_pw))
    }

    /** J22: a new password ends the session; mismatched new passwords are refused first. */
    @Test
    fun changePassword() {
        val user = Play.login()
        val centre = CentreSteps.openCentre()
        openRow(centre, "Password settings")
        assertSoon(text(R.string.tingle_pw_reset)) { centre.shown<TextView>(R.id.mNavBack)?.text?.toString() }
        centre.type(R.id.password_setting_primary_pw, PASS)
        centre.type(R.id.password_setting_new_pw, "secret2")
        centre.type(R.id.password_setting_confirm_pw, "secret3")
        centre.press(R.id.keep)
        assertEquals(text(R.string.tingle_pwd_setting_pri_eq_new), toast())

        centre.type(R.id.password_setting_confirm_pw, "secret2")
        centre.press(R.id.keep) { centre.isFinishing }
        assertEquals(text(R.string.tingle_m_log_in_again), toast())
        assertTrue(centre.isFinishing)
        assertTrue(Tingle.userEvent().isLogOut)
        assertTrue("onLoginExit" in ShadowLog.getLogsForTag(GameActivity.TAG).map { it.msg })
        assertEquals("Wrong password", call("/login", "user" to user.user!!, "pass" to PASS))
        assertEquals(user.userid, JSONObject(call("/login", "user" to user.user!!, "pass" to "secret2")).getString("userid"))
    }

    /** J23: Google bound and unbound through the sign-in stand-in; a mobile number bound with its SMS code, none refused first. */
    @Test
    fun bindAccounts() {
        val user = Play.login()
        val centre = CentreSteps.openCentre()
        openRow(centre, "Accounts binding")
        assertSoon(listOf("Facebook", "LINE", "Google", "Mobile", "Twitter")) { bindings(centre).map { it.text.toString() } }

        tapBinding(centre, "Google")
        // The stand-in's Google account now signs in to this player.
        val google = centre.getSharedPreferences("sign_in_stand_in", Context.MODE_PRIVATE).getString("google", null)!!
        assertEquals(user.userid, JSONObject(call("/loginthird", "login_type" to "google", "openid_login_type" to google)).getString("userid"))
        tapBinding(centre, "Google")
        assertEquals("0", isLogin("Google"))

        tapBinding(centre, "Mobile") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // What the bind dialog reports to the page, which reloads its rows on true.
        fun band(fm: FragmentManager): AccountBandWithMobileDialog? =
            fm.fragments.firstNotNullOfOrNull { it as? AccountBandWithMobileDialog ?: band(it.childFragmentManager) }
        val results = mutableListOf<Boolean>()
        band(centre.supportFragmentManager)!!.run { val page = isBindOver(); setBindOver { results += it; page?.invoke(it) } }
        CentreSteps.tap(dialog.findViewById(R.id.btn_mobile_reg_code))
        assertEquals(text(R.string.tingle_str_illegal_phone_number_hint_1), toast())
        val mobile = "555${System.nanoTime() % 10_000_000}"
        dialog.findViewById<TextView>(R.id.mobileTv).text = mobile
        CentreSteps.tap(dialog.findViewById(R.id.btn_mobile_reg_code)) { Play.server.issuedCode("bind", mobile) != null }
        dialog.findViewById<TextView>(R.id.edt_mobile_reg_et).text = Play.server.issuedCode("bind", mobile)
        CentreSteps.tap(dialog.findViewById(R.id.btn_mobile_banding)) { !dialog.isShowing }
        assertEquals(text(R.string.tingle_str_binding_success_hint), toast())
        assertEquals("1", isLogin("Mobile"))
        assertEquals(listOf(true), results)
    }

    private fun rows(centre: Activity): List<UserProfileFun> {
        val list = centre.shown<ListView>(R.id.mListView)!!
        return (list.headerViewsCount until list.count).map { list.getItemAtPosition(it) as UserProfileFun }
    }

    private fun openRow(centre: Activity, name: String) {
        val list = centre.shown<ListView>(R.id.mListView)!!
        val position = (0 until list.count).first { (list.getItemAtPosition(it) as? UserProfileFun)?.name == name }
        // A player scrolls only to a row below the screen, so the header stays in view otherwise.
        if (position > list.lastVisiblePosition) list.setSelection(position)
        idle()
        CentreSteps.act { list.performItemClick(list.getChildAt(position - list.firstVisiblePosition), position, 0) }
        idle(500)
    }

    /** The sign-in rows, while the page shows them. */
    private fun bindings(centre: Activity): List<TextView> {
        val grid = centre.shown<ViewGroup>(R.id.funList) ?: return emptyList()
        return (0 until grid.childCount).map { grid.getChildAt(it).findViewById(R.id.mTxt) }
    }

    /** Taps a sign-in row; the page has answered when it shows its rows again, rebuilt from /accountList. */
    private fun tapBinding(centre: Activity, name: String, wait: (() -> Boolean)? = null) {
        val row = bindings(centre).first { it.text.toString() == name }
        CentreSteps.tap(row.parent.parent as View) { wait?.invoke() ?: bindings(centre).run { isNotEmpty() && none { it === row } } }
    }

    /** "1" while the sign-in is bound, as /accountList tells. */
    private fun isLogin(name: String): String {
        val rows = JSONObject(call("/accountList")).getJSONArray("list")
        return (0 until rows.length()).map { rows.getJSONObject(it) }.first { it.getString("name") == name }.getString("isLogin")
    }
}
