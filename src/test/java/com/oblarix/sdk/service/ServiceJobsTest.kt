package com.oblarix.sdk.service

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.example.Play
import com.oblarix.example.Play.findText
import com.oblarix.example.Play.freshToast
import com.oblarix.example.Play.idle
import com.oblarix.example.Play.login
import com.oblarix.example.Play.shown
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListFragment
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.*
import com.oblarix.sdk.steer.data_base.DbHelper
import com.oblarix.sdk.testimony.proxy.TestimonyAgent
import com.oblarix.sdk.tingle.Tingle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.net.URL

/** The customer-service jobs (J25-J28), played from the example game's Service centre button. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land")
class ServiceJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun startLoggedOut(): Activity {
        // The taps' debounce keeps the last test's taps, timed on a clock that each test starts again.
        (DebouncingUtils::class.java.getDeclaredField("KEY_MILLIS_MAP").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val game = Play.startGame()
        idle(500)
        Tingle.userEvent().userClear(null, false)
        return game
    }

    private fun openService(game: Activity): Activity {
        game.findText("Service centre")!!.performClick()
        val centre = Play.follow()!!
        assertTrue(idle(5000) { centre.findText("LINE") != null })
        return centre
    }

    private fun Activity.click(id: Int) {
        shown<View>(id).performClick()
        idle()
    }

    /** Taps the list row that shows [text] (under [root]), scrolled into view, as a finger on the row would. */
    private fun Activity.tapRow(text: String, root: View = window.decorView) {
        fun look() = Play.find(root) { it is TextView && it.isShown && it.text.contains(text) }
        val lists = mutableListOf<RecyclerView>()
        Play.find(root) { if (it is RecyclerView && it.isShown && it.parent !is ViewPager2) lists += it; false }
        var found = look()
        for (list in lists) while (found == null && list.canScrollVertically(1)) {
            list.scrollBy(0, list.height / 2)
            found = look()
        }
        var v: View = found ?: error("no row $text")
        while (v.parent !is RecyclerView && v.parent !is AdapterView<*>) v = v.parent as View
        val list = v.parent
        if (list is AdapterView<*>) list.performItemClick(v, list.getPositionForView(v), 0) else v.performClick()
        idle()
    }

    private fun toast(): String {
        val toast = ShadowToast.getLatestToast() ?: return ""
        return toast.view?.findViewById<TextView>(R.id.toast_text)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    /** Hands [name] back as the system's picker would: a content Uri whose bytes the resolver serves. */
    private fun Activity.pick(name: String, bytes: ByteArray) {
        idle()
        val request = shadowOf(this).nextStartedActivityForResult ?: error("no picker started")
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        val uri = Uri.parse("content://com.oblarix.test.media/$name")
        shadowOf(contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    /** An app on the device whose activity answers [filter]. */
    private fun installApp(pkg: String, filter: IntentFilter) {
        val activity = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).apply {
            installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; enabled = true }
            })
            addActivityIfNotPresent(activity)
            addIntentFilterForActivity(activity, filter)
        }
    }

    @Test
    fun serviceList() {
        // Logged out, the login screen's contact button opens the service list without the account rows.
        val game = startLoggedOut()
        TestimonyAgent::class.java.getDeclaredField("mLast").apply { isAccessible = true }.setLong(Tingle.userEvent(), 0)
        game.findText("Login")!!.performClick()
        val auth = Play.follow()!!
        auth.click(R.id.contact_sever)
        val guest = Play.follow()!!
        assertTrue(idle(5000) { guest.findText("E-mail") != null })
        assertNull(guest.findText("Online service"))
        assertNull(guest.findText("FAQ"))
        guest.finish()

        val user = login().user!!
        val centre = openService(game)
        assertNotNull(centre.findText("Online service"))
        freshToast()
        centre.tapRow("E-mail")
        assertEquals("support@game.test", ClipboardUtils.getText().toString())
        assertEquals(app.getString(R.string.tingle_july_copy), toast())

        // LINE is installed: its id is copied, and the popup's button opens LINE.
        installApp("jp.naver.line.android", IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        centre.tapRow("LINE")
        assertEquals("@game-support", ClipboardUtils.getText().toString())
        centre.findText(app.getString(R.string.tingle_july_third_app_intent_to, "LINE"))!!.performClick()
        idle(1000)
        assertEquals("jp.naver.line.android", shadowOf(app).nextStartedActivity.component!!.packageName)

        // WeChat is not installed: its id is copied and the player is told.
        freshToast()
        centre.tapRow("WeChat")
        assertEquals("game_support", ClipboardUtils.getText().toString())
        centre.findText(app.getString(R.string.tingle_july_third_app_intent_to, "WeChat"))!!.performClick()
        idle(1000)
        assertEquals(app.getString(R.string.tingle_no_wei_chat_app), toast())

        // The web row opens the browser on the signed page, which knows the player.
        installApp("test.browser", IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        centre.tapRow("Website")
        val page = shadowOf(app).nextStartedActivity.data.toString()
        assertTrue(page, page.startsWith(Play.server.baseUrl + "/website?"))
        assertTrue(URL(page).readText().contains("Hello $user"))
    }

    @Test
    fun faq() {
        val game = startLoggedOut()
        login()
        val centre = openService(game)
        centre.tapRow("FAQ")
        assertTrue(idle(5000) { centre.findText("I forgot my password") != null })

        // A search that finds nothing says so; one that finds the question opens it.
        centre.shown<EditText>(R.id.mSearchTv).setText("zzz")
        assertTrue(idle(5000) { centre.findText(app.getString(R.string.tingle_issue_search_empty)) != null })
        centre.search("password")
        assertTrue(idle(5000) { centre.shown<TextView>(R.id.mTitleTv).text == "I forgot my password" })
        assertTrue(centre.shown<TextView>(R.id.mDesTv).text.contains("Forgot password"))

        // The helpful vote locks the vote: the other button and the vote zone go.
        centre.click(R.id.main_helpful)
        assertTrue(idle(5000) { centre.findViewById<View>(R.id.mNoHelpful).visibility == View.GONE })
        assertEquals(View.GONE, centre.findViewById<View>(R.id.main_zone).visibility)

        // Back on the list, the opened question is in the search history; clearing empties it.
        centre.click(R.id.mNavBack)
        assertEquals(listOf("I forgot my password"), centre.texts(R.id.mTextView))
        centre.click(R.id.mClear)
        assertEquals(emptyList<String>(), centre.texts(R.id.mTextView))

        // Opened again, the question is back in the history, which the FAQ page keeps when opened anew.
        SystemClock.sleep(2500)
        centre.search("password")
        centre.click(R.id.mNavBack)
        centre.click(R.id.mNavBack)
        SystemClock.sleep(2500)
        centre.tapRow("FAQ")
        assertTrue(idle(5000) { centre.texts(R.id.mTextView) == listOf("I forgot my password") })
    }

    /** Types [word] into the FAQ search and taps its first result. */
    private fun Activity.search(word: String) {
        shown<EditText>(R.id.mSearchTv).setText(word)
        val panel = shown<View>(R.id.mContainer)
        assertTrue(idle(5000) { Play.find(panel) { it is TextView && it.isShown && it.id == R.id.mTitle } != null })
        (Play.find(panel) { it is TextView && it.isShown && it.id == R.id.mTitle } as TextView).let { tapRow(it.text.toString(), panel) }
    }

    @Test
    fun workOrder() {
        val game = startLoggedOut()
        login()
        val centre = openService(game)
        centre.tapRow("Online service")
        centre.click(R.id.history_hand_over)

        // An empty order is refused.
        freshToast()
        centre.click(R.id.history_hand_over)
        assertTrue(idle(5000) { toast().isNotEmpty() })
        assertEquals("Please describe your problem", toast())

        centre.shown<EditText>(R.id.mInputEd).setText("My gems are gone")
        centre.click(R.id.my_send_issue_pic)
        centre.pick("gems.png", byteArrayOf(1, 2, 3, 4))
        assertTrue(idle(3000) { Play.find(centre.window.decorView) { it.id == R.id.mPic && it.isShown } != null })

        freshToast()
        centre.click(R.id.history_hand_over)
        assertTrue(idle(8000) { listOf(R.id.july_end_up_service, R.id.tv_content).all { id -> Play.find(centre.window.decorView) { it.id == id && it.isShown } != null } })
        assertEquals(app.getString(R.string.tingle_send_success), toast())
        assertEquals("My gems are gone", centre.shown<TextView>(R.id.tv_content).text.toString())
        assertEquals(1, centre.shown<android.view.ViewGroup>(R.id.mMediaLs).childCount)

        // Back on the list, another new order's page is titled as the row that led there.
        centre.click(R.id.mNavBack)
        SystemClock.sleep(1100)
        centre.click(R.id.history_hand_over)
        assertEquals("Online service", centre.texts(R.id.mNavBack).last())
    }

    /** The texts of the shown views with [id], in window order. */
    private fun Activity.texts(id: Int): List<String> {
        val found = mutableListOf<String>()
        Play.find(window.decorView) { if (it.id == id && it.isShown) found += (it as TextView).text.toString(); false }
        return found
    }

    /** The chat rows the database keeps under [key], read again until there are [size] (writes land in the background). */
    private fun cached(key: String, size: Int): List<OnLineMsgBean> {
        var rows = emptyList<OnLineMsgBean>()
        idle(5000) {
            var got: List<OnLineMsgBean>? = null
            DbHelper.withDbHelper().findOnLineMsg(key) { got = it }
            idle(2000) { got != null }
            rows = got.orEmpty()
            rows.size == size
        }
        return rows
    }

    /** The messages the chat list holds. */
    private fun Activity.messages(): List<OnLineMsgBean> {
        val list = Play.find(shown(R.id.listMsg)) { it is RecyclerView } as RecyclerView? ?: return emptyList()
        @Suppress("UNCHECKED_CAST")
        return (list.adapter as BaseQuickAdapter<OnLineMsgBean, *>).data.toList()
    }

    @Test
    fun chat() {
        val game = startLoggedOut()
        login()
        var workId = 0
        HttpHelper.newInstance().url("/serviceWorkOrderAdd").addParam("content", "Lost item").addParam("media", "")
            .postString { it.successRaw { json -> workId = JSONObject(json).getJSONObject("info").getInt("work_id") } }
        assertTrue(idle(5000) { workId > 0 })
        val centre = openService(game)
        centre.tapRow("Online service")
        assertTrue(idle(5000) { centre.findText(String.format("W%06d", workId)) != null })
        centre.tapRow(String.format("W%06d", workId))
        // The input bar shows once /chatInfo has answered.
        assertTrue(idle(5000) { listOf(R.id.july_end_up_service, R.id.sendMsg).all { id -> Play.find(centre.window.decorView) { it.id == id && it.isShown } != null } })

        // An empty message is not sent (the stand-in would refuse it with a toast).
        freshToast()
        centre.click(R.id.sendMsg)
        idle(1000)
        assertEquals("", toast())
        assertEquals(0, centre.messages().size)

        centre.shown<EditText>(R.id.mInputEd).setText("Hello")
        centre.click(R.id.sendMsg)
        assertTrue(idle(5000) { centre.messages().size == 1 })

        centre.click(R.id.emj_icon)
        val emoji = Play.find(centre.shown(R.id.emojiView)) { it.javaClass.simpleName == "EmojiImageView" && it.isShown }!!
        emoji.performClick()
        val typed = centre.shown<EditText>(R.id.mInputEd).text.toString()
        assertTrue(typed.isNotEmpty())
        centre.click(R.id.sendMsg)
        assertTrue(idle(5000) { centre.messages().size == 2 })

        centre.click(R.id.july_up_load_img_v1)
        centre.pick("shot.png", byteArrayOf(5, 6, 7))
        assertTrue(idle(5000) { centre.messages().size == 3 })
        centre.click(R.id.july_up_load_video_v1)
        centre.pick("clip.mp4", byteArrayOf(8, 9))
        assertTrue(idle(5000) { centre.messages().size == 4 })
        assertEquals(listOf(UserMsgBean::class, UserMsgBean::class, UserMsgImgBean::class, UserVideoBean::class),
            centre.messages().map { it::class })
        assertEquals(listOf("Hello", typed), centre.messages().take(2).map { it.mChatModel!!.content })
        assertEquals(List(4) { "Unread" }, centre.messages().map { it.mChatModel!!.readContent })

        // The service answers: the poll brings its message and the read receipts.
        Play.server.serviceReply(workId, "We are on it")
        assertTrue(idle(8000) { centre.messages().size == 5 })
        assertTrue(centre.messages().last() is ServiceMsgBean)
        assertTrue(idle(8000) { centre.messages().take(4).all { it.mChatModel!!.readContent == "Read" } })
        assertTrue(centre.texts(R.id.mReadingStatus).let { it.isNotEmpty() && it.all { t -> t == "Read" } })
        assertNotNull(centre.findText("We are on it"))

        // End the service, then reopen it.
        centre.click(R.id.july_end_up_service)
        assertTrue(idle(5000) { Play.find(centre.window.decorView) { it.id == R.id.main_chat_over && it.isShown } != null })
        assertEquals(View.GONE, centre.findViewById<View>(R.id.sendMsg).visibility)
        centre.click(R.id.july_service_go_on)
        assertTrue(idle(5000) { Play.find(centre.window.decorView) { it.id == R.id.sendMsg && it.isShown } != null })

        // Leaving keeps the messages in the database; the screen opened again shows them.
        centre.click(R.id.mNavBack)
        assertEquals(5, cached("OnLineMsgListFragment-${AuthInfo.getUserid()}-$workId", 5).size)
        centre.tapRow(String.format("W%06d", workId))
        assertTrue(idle(5000) { centre.messages().size == 5 })
        assertEquals("We are on it", centre.messages().last().mChatModel!!.content)
    }

    private fun chatOf(user: Boolean, type: String, id: String = "1") =
        Gson().fromJson("""{"chatId":"$id","contenttype":"$type","content":"c$id","isOnUserId":$user}""", ChatListBean::class.java)

    @Test
    fun chatRowsAndCache() {
        Play.startGame()
        // Each sender and content type gets its own row; the player sends no emoji or question rows.
        val expected = mapOf(
            chatOf(true, "0") to UserMsgBean::class, chatOf(true, "1") to UserMsgImgBean::class, chatOf(true, "2") to UserVideoBean::class,
            chatOf(false, "0") to ServiceMsgBean::class, chatOf(false, "1") to ServiceMsgImgBean::class,
            chatOf(false, "2") to ServiceMsgVideoBean::class, chatOf(false, "3") to ServiceMsgEmjBean::class,
            chatOf(false, "4") to ServiceMoreMsgBean::class)
        expected.forEach { (c, cls) -> assertEquals(cls, OnLineMsgBean.onCreate(c)!!::class) }
        assertNull(OnLineMsgBean.onCreate(chatOf(true, "3")))
        assertNull(OnLineMsgBean.onCreate(chatOf(false, "9")))
        val providers = OnLineMsgListFragment().listItemProviderList().map { it.getItemViewType() }
        assertEquals(OnLineMsgBean.modelList().map { it.itemType }.sorted(), providers.sorted())

        // The cache gives back each row as its own type, under its own key only.
        val rows = expected.keys.mapIndexed { i, c -> OnLineMsgBean.onCreate(chatOf(c.isOnUserId, c.contenttype, "${i + 1}"))!! }
        rows[0].mChatModel!!.read = "1"
        DbHelper.withDbHelper().saveOnLineMsg("chat-a", rows)
        val back = cached("chat-a", rows.size)
        assertEquals(rows.map { it::class }, back.map { it::class })
        assertEquals(rows.map { it.mChatModel!!.chatId to it.mChatModel!!.content }, back.map { it.mChatModel!!.chatId to it.mChatModel!!.content })
        assertEquals(listOf(false, true, true), back.take(3).map { it.mChatModel!!.isUnRead })
        assertEquals(0, cached("chat-b", 0).size)
    }
}
