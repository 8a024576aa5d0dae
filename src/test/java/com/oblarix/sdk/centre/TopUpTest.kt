package com.oblarix.sdk.centre

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.oblarix.core.data_clzz.ApiEntity
import com.oblarix.example.Play
import com.oblarix.example.Play.idle
import com.oblarix.sdk.R
import com.oblarix.sdk.centre.CentreSteps.assertSoon
import com.oblarix.sdk.centre.CentreSteps.openTab
import com.oblarix.sdk.centre.CentreSteps.press
import com.oblarix.sdk.centre.CentreSteps.shown
import com.oblarix.sdk.centre.CentreSteps.text
import com.oblarix.sdk.centre.CentreSteps.textOf
import com.oblarix.sdk.centre.CentreSteps.toast
import com.oblarix.sdk.centre.CentreSteps.type
import com.oblarix.sdk.gift_in.sub_page.charge.bean.ChargeBeanFameAccountType
import com.oblarix.sdk.gift_in.sub_page.charge.bean.StoreExChangeTab
import com.oblarix.sdk.library.form.core.SmartTable
import com.oblarix.sdk.tingle.Tingle
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J18 top-up by bank transfer: the records table, a new transfer order with its receipt, and the charge rules. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h450dp-land")
class TopUpTest {

    @Test
    fun transferOrder() {
        Play.login()
        val centre = CentreSteps.openCentre()
        centre.openTab("Top-up")
        // No order yet: /transferPayList's table is empty and names the order button.
        assertSoon("Apply for top-up") { centre.textOf(R.id.main_apply_order) }
        assertEquals(0, records(centre).size)

        openOrderForm(centre)
        // /payMain's default account (THB) with its first amount chosen; the player adds one more of it and a 330 gems.
        assertEquals("35.00THB", centre.textOf(R.id.to_money))
        tapRow(centre, 0, R.id.add_num)
        tapRow(centre, 1)
        assertEquals("245.00THB", centre.textOf(R.id.to_money))
        assertEquals("7.00$", centre.textOf(R.id.money))
        assertFalse(centre.shown<View>(R.id.mHandOver)!!.isSelected)

        // The receipt comes from the system's picker as a content Uri.
        val list = centre.shown<RecyclerView>(R.id.mRecyclerView)!!
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
        centre.press(R.id.my_send_issue_pic)
        val pick = shadowOf(centre).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val receipt = Uri.parse("content://com.oblarix.example.files/receipt.png")
        shadowOf(centre.contentResolver).registerInputStream(receipt, "receipt".byteInputStream())
        shadowOf(centre).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(receipt))
        assertTrue(idle(3000) { centre.shown<View>(R.id.mHandOver)!!.isSelected })

        centre.press(R.id.mHandOver) { centre.shown<View>(R.id.main_apply_order) != null }
        assertEquals(text(R.string.tingle_send_success), toast())
        assertSoon(1) { records(centre).size }
        val order = records(centre)[0]
        assertEquals("245.00 THB" to "7.00", order.money to order.usdMoney)
        assertEquals("Pending review", order.status.orderStatus)
        // Every column, Status the last, lies within the table's view.
        val table = centre.shown<SmartTable<StoreExChangeTab>>(R.id.table)!!
        assertTrue(table.tableData!!.columns.sumOf { it.computeWidth } <= table.width)
    }

    /** The empty order refused before anything is sent; a custom amount converted by /payRate stands alone. */
    @Test
    fun customAmountAndEmptyOrder() {
        Play.login()
        val centre = CentreSteps.openCentre()
        centre.openTab("Top-up")
        openOrderForm(centre)
        tapRow(centre, 0)
        assertEquals("0.00THB", centre.textOf(R.id.to_money))
        centre.press(R.id.mHandOver)
        assertEquals(text(R.string.tingle_game_leve), toast())

        tapRow(centre, 1)
        customAmount(centre, "70")
        assertSoon("70.00THB") { centre.textOf(R.id.to_money) }
        assertEquals("2.00$", centre.textOf(R.id.money))
        assertEquals(listOf(false, false, false, true), selected(centre))

        // A refused amount clears the custom one.
        customAmount(centre, "0")
        assertEquals("Please enter a valid amount", toast())
        assertEquals("", row(centre, 3).findViewById<TextView>(R.id.mValueTv).text.toString())
    }

    /** Fixed amounts add up as money x quantity; a custom amount replaces them and a fixed one drops it again. */
    @Test
    fun chargeTotals() {
        val type = Gson().fromJson("""{"currency":"THB","moneyList":[
            {"pay_id":"11","money":"35","usdMoney":"1.00"},{"pay_id":"12","money":"2.5","usdMoney":"0.07"},
            {"pay_id":"19","money":"0","usdMoney":"0","isCus":true}]}""", ChargeBeanFameAccountType::class.java)
        val (a, b, custom) = type.moneyList!!
        type.addItem(a)
        b.goods_num = 3
        type.addItem(b)
        assertEquals("42.50THB" to "1.21$", type.toMoney() to type.toAccountNum())

        custom.mCusMoney = "100"
        custom.mCusMoneyRate = "2.86"
        type.addItem(custom)
        assertEquals(listOf("19"), type.chargeItemSelectedList.map { it.payId() })
        assertEquals("100.00THB" to "2.86$", type.toMoney() to type.toAccountNum())

        type.addItem(b)
        assertEquals(listOf("12"), type.chargeItemSelectedList.map { it.payId() })
        b.goods_num = 0
        assertEquals("0.00THB" to "", type.toMoney() to type.toAccountNum())
    }

    /** A page of records lost with the connection: the rows stay in view and the next pull-up asks for that page again. */
    @Test
    fun moreRecordsAfterALostConnection() {
        Play.login()
        repeat(11) { CentreSteps.call("/payAddNew", "transfer_id" to "1", "pay_id" to "11", "money" to "35", "pic" to "receipt.png") }
        val centre = CentreSteps.openCentre()
        centre.openTab("Top-up")
        assertSoon(10) { records(centre).size }
        val refresh = centre.shown<SmartRefreshLayout>(R.id.refreshLayout)!!
        // The footer's animation runs on the looper's clock, the answer comes over the network.
        fun pullUp(done: () -> Boolean) {
            refresh.autoLoadMore()
            repeat(30) { if (!done()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)).also { idle(100) } }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        val api = Tingle.getConfigurator().gameApiUrl
        Tingle.getConfigurator().withGameApiUrl(ApiEntity(listOf(), listOf(), 0, "http://127.0.0.1:1", listOf()))
        Play.freshToast()
        pullUp { ShadowToast.getLatestToast() != null }
        Tingle.getConfigurator().withGameApiUrl(api)
        assertEquals(RefreshState.None to 10, refresh.state to records(centre).size)

        pullUp { records(centre).size == 11 }
        assertEquals(11, records(centre).size)
    }

    private fun openOrderForm(centre: Activity) {
        centre.press(R.id.main_apply_order) { centre.shown<View>(R.id.mSureTv) != null }
        // /payMain's transfer description comes first.
        assertEquals("Bank transfer", centre.textOf(R.id.mTitleTxt))
        centre.press(R.id.mSureTv)
    }

    private fun customAmount(centre: Activity, amount: String) {
        tapRow(centre, 3, R.id.mCusLay)
        centre.type(R.id.et_input, amount)
        centre.press(R.id.mSureTv)
    }

    private fun row(centre: Activity, position: Int): View =
        centre.shown<RecyclerView>(R.id.mRecyclerView)!!.findViewHolderForAdapterPosition(position)!!.itemView

    /** Taps a row of the amount grid, or [child] of it. */
    private fun tapRow(centre: Activity, position: Int, child: Int = 0) {
        CentreSteps.tap(row(centre, position).let { if (child == 0) it else it.findViewById(child) })
    }

    private fun selected(centre: Activity) = (0 until 4).map { row(centre, it).findViewById<View>(R.id.mItemPanel).isSelected }

    @Suppress("UNCHECKED_CAST")
    private fun records(centre: Activity): List<StoreExChangeTab> =
        (centre.shown<SmartTable<StoreExChangeTab>>(R.id.table)?.tableData?.rows ?: emptyList<StoreExChangeTab>())
}
