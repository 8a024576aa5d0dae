/*
 * Drives the user centre's gift bag as a logged-in player would, through CentreSteps' taps and
 * polling waits. The test opens the Gift Bag tab and waits for the server's packs to fill the
 * list. It then taps the banner and hands the started WebViewActivity's url to assertPageGreets.
 * Last it claims a pack and checks the shown code against the clipboard. assertPageGreets sits in
 * the companion object so ProfileTest can reuse it for its Events link.
 */
package com.oblarix.sdk.centre

import android.content.ClipboardManager
import android.content.Context
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.oblarix.core.data_clzz.AuthUser
import com.oblarix.example.Play
import com.oblarix.sdk.R
import com.oblarix.sdk.browse.WebViewActivity
import com.oblarix.sdk.centre.CentreSteps.assertSoon
import com.oblarix.sdk.centre.CentreSteps.openTab
import com.oblarix.sdk.centre.CentreSteps.press
import com.oblarix.sdk.centre.CentreSteps.shown
import com.oblarix.sdk.centre.CentreSteps.text
import com.oblarix.sdk.centre.CentreSteps.textOf
import com.oblarix.sdk.centre.CentreSteps.toast
import com.oblarix.sdk.gift_in.sub_page.bag.bean.PresentPackEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.net.URL

/** J17 the gift bag: /package's packs, the /packageGameBanner banner and a claim through PresentPackPop. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land")
class GiftBagTest {

    @Test
    fun claimAGift() {
        val user = Play.login()
        val centre = CentreSteps.openCentre()
        centre.openTab("Gift Bag")
        // The list is taken from the shown views because sub-pages reuse ids such as
        // mRecyclerView.
        val list = centre.shown<RecyclerView>(R.id.mRecyclerView)!!
        @Suppress("UNCHECKED_CAST")
        val packs = list.adapter as BaseQuickAdapter<PresentPackEntity.GiftBagPackage, *>
        // assertSoon polls for up to 5000 ms, since the pack names come from the server after the
        // tab opens.
        assertSoon(listOf("Starter pack", "Weekly pack", "VIP pack")) { packs.data.map { it.name } }

        // The banner opens its page in the SDK's web view, signed with the player's login.
        assertSoon(true) { centre.shown<ImageView>(R.id.mImage) != null }
        centre.press(R.id.mImage)
        // Takes the intent that the banner press started from the application's record of started
        // activities.
        val web = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertPageGreets(web.getStringExtra("url")!!, user)

        centre.press(R.id.cs_gb_item_get)
        // The info text is awaited until it is exactly eight uppercase hex characters, for example
        // 0A1B2C3D.
        assertSoon(true) { Regex("[0-9A-F]{8}").matches(centre.textOf(R.id.cs_gb_dia_info)) }
        val code = centre.textOf(R.id.cs_gb_dia_info)
        assertEquals("Enter the code in Settings > Gift code.", centre.textOf(R.id.cs_gb_dia_methods))
        // press first advances the looper by 1100 ms and clears the last toast, so toast() reads
        // only the copy's toast.
        centre.press(R.id.m_gb_dia_copy)
        assertEquals(text(R.string.tingle_july_copy), toast())
        val clipboard = centre.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())
        // The banner's request leaves the player's token out of the system log.
        assertTrue(ShadowLog.getLogsForTag("getGiftBanner").none { user.token!! in it.msg })
    }

    companion object {
        /** The stand-in's /website page greets the account the link's signed parameters name. */
        fun assertPageGreets(url: String, user: AuthUser) {
            assertTrue(url, url.startsWith(Play.server.baseUrl + "/website?"))
            // readText makes a real GET to the server, so the greeting checks the page that the
            // signed parameters open.
            assertTrue(URL(url).readText().contains("Hello ${user.user},"))
        }
    }
}
