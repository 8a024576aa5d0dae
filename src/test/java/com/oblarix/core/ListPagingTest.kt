/*
 * Runs SimpleListTinFragment and TinMultiListFragment through a first page, a next page, a
 * refresh, an empty page and a failure under Robolectric. Each subclass records pageIndex on every
 * onNetRequest and sends nothing over the network. The test then answers by calling loadListData
 * or onFailed itself, so each request and its answer come in the order the test writes them. The
 * assertions read the adapter's data, its load-more status and the LoadingLayout that
 * listEmptyView holds.
 */
package com.oblarix.core

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.oblarix.core.almost.JinNewMultiItemEntity
import com.oblarix.core.almost.basic.JinBaseItemProvider
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.core.widgets.loading_layout.LoadingLayout
import com.oblarix.sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Paging of SimpleListTinFragment and TinMultiListFragment; the tests answer each request. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ListPagingTest {

    /**
     * The helper methods open the base fragment's protected answer paths and views to the tests;
     * each !! throws if the base class has not built that view by the time the test reads it.
     */
    class Simple : SimpleListTinFragment<String>() {
        val pages = mutableListOf<Int>()
        var failure: String? = null
        override fun getItemLayout() = android.R.layout.simple_list_item_1
        override fun convertItem(holder: TinsBaseViewHolder, item: String) {
            holder.setText(android.R.id.text1, item)
        }
        /**
         * Only records the page asked for; nothing answers it until the test calls answer or fail.
         */
        override fun onNetRequest() { pages.add(pageIndex) }
        // the real one also asks the network whether it is up
        override fun preFailedView(error: String?) { failure = error }
        /**
         * A null list is allowed here, as in the base method's signature.
         */
        fun answer(list: List<String>?) = loadListData(list)
        fun fail(msg: String) = onFailed(msg)
        fun adapter() = mAdapter!!
        fun emptyState() = listEmptyView!!.findViewById<LoadingLayout>(R.id.mListLoadingLayout)!!
        fun swipe() = mSwipeRefreshLayout!!
    }

    /**
     * The itemType 7 must equal MsgProvider's getItemViewType so that the multi adapter hands each
     * Msg to that provider.
     */
    class Msg(val text: String) : JinNewMultiItemEntity {
        override val itemType = 7
    }

    class MsgProvider : JinBaseItemProvider<Msg, TinsBaseViewHolder>() {
        override fun getItemViewType() = 7
        override fun getLayoutId() = android.R.layout.simple_list_item_1
        override fun convert(helper: TinsBaseViewHolder?, item: Msg) {
            helper?.setText(android.R.id.text1, item.text)
        }
    }

    class Multi : TinMultiListFragment<Msg, MsgProvider>() {
        val pages = mutableListOf<Int>()
        override fun listItemProviderList() = listOf(MsgProvider())
        override fun onNetRequest() { pages.add(pageIndex) }
        /**
         * Each text becomes one Msg. answer() with no texts gives an empty page.
         */
        fun answer(vararg texts: String) = loadListData(texts.map { Msg(it) })
        /**
         * A null page is handled apart from an empty one: later it ends paging, and on the first
         * page it leaves the retry state.
         */
        fun answerNull() = loadListData(null)
        fun adapter() = mAdapter!!
        fun texts() = mData.map { it.text }
        fun recycler() = mRecyclerView!!
        fun emptyState() = listEmptyView!!.findViewById<LoadingLayout>(R.id.mListLoadingLayout)!!
    }

    /**
     * commitNow attaches the fragment at once, and idling the main looper runs its posted work. So
     * when show returns, the first request has been made and pages is [1].
     */
    private fun <F : Fragment> show(fragment: F): F {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /**
     * The check is on the text's parent, so a message the LoadingLayout keeps hidden fails here
     * even if the TextView itself is visible.
     */
    private fun shownText(state: LoadingLayout, id: Int): String {
        val text = state.findViewById<TextView>(id)!!
        assertEquals(View.VISIBLE, (text.parent as View).visibility)
        return text.text.toString()
    }

    @Test
    fun simpleListFirstPageReplacesNextPageAppends() {
        val f = show(Simple())
        val more = f.adapter().loadMoreModule
        // Load-more stays off while the first page is pending, so a scroll can't ask for page 2
        // before page 1 arrives.
        assertEquals(listOf(1), f.pages)
        assertFalse(more.isEnableLoadMore)
        f.answer(listOf("a", "b"))
        assertEquals(listOf("a", "b"), f.adapter().data)
        assertTrue("load-more is back on after a page", more.isEnableLoadMore)

        f.onLoadMore()
        assertEquals(2, f.pages.last())
        f.answer(listOf("c"))
        assertEquals(listOf("a", "b", "c"), f.adapter().data)
        assertTrue(more.isEnableLoadMore)

        f.onLoadMore()
        // An empty later page sets the status to End. The empty view stays off because a and b are
        // still listed.
        f.answer(emptyList())
        assertEquals(LoadMoreStatus.End, more.loadMoreStatus)
        assertFalse(f.adapter().isUseEmpty)

        // A refresh asks for page 1 again, and its answer replaces the list rather than adding to
        // it.
        f.onRefresh()
        assertEquals(1, f.pages.last())
        f.answer(listOf("x"))
        assertEquals(listOf("x"), f.adapter().data)
        assertTrue(more.isEnableLoadMore)
    }

    @Test
    fun simpleListEmptyAndFailure() {
        val f = show(Simple())
        // A failed first load still shows the swipe layout and enables it, so a pull can retry.
        f.fail("down")
        assertEquals("the loading overlay gives way to the list", View.VISIBLE, f.swipe().visibility)
        assertTrue(f.swipe().isEnabled)
        f.answer(emptyList())
        assertTrue(f.adapter().isUseEmpty)
        assertEquals(f.getString(R.string.g_base_no_msg), shownText(f.emptyState(), R.id.empty_text))

        // A failed refresh while the list is empty goes to preFailedView with the error text and
        // keeps the empty state.
        f.onRefresh()
        f.fail("boom")
        assertEquals("boom", f.failure)
        assertTrue(f.adapter().isUseEmpty)

        f.failure = null
        // After data exists, a failure on page 2 skips preFailedView, ends load-more and keeps the
        // rows.
        f.onRefresh()
        f.answer(listOf("a"))
        f.onLoadMore()
        f.fail("later")
        assertEquals(null, f.failure)
        assertEquals(LoadMoreStatus.End, f.adapter().loadMoreModule.loadMoreStatus)
        assertEquals(listOf("a"), f.adapter().data)
    }

    @Test
    fun multiListPagesThroughItsProviders() {
        val f = show(Multi())
        val more = f.adapter().loadMoreModule
        assertEquals(listOf(1), f.pages)
        assertFalse(more.isEnableLoadMore)
        f.answer("a", "b")
        assertEquals(listOf("a", "b"), f.texts())
        assertTrue("load-more is back on after a page", more.isEnableLoadMore)

        f.onLoadMore()
        assertEquals(2, f.pages.last())
        f.answer("c")
        assertEquals(listOf("a", "b", "c"), f.texts())
        // The recycler is measured and laid out by hand at 480x800 so that bound rows exist.
        // Position 2 shows that MsgProvider rendered the page-two item "c".
        f.recycler().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        f.recycler().layout(0, 0, 480, 800)
        val row = f.recycler().findViewHolderForAdapterPosition(2)!!.itemView as TextView
        assertEquals("c", row.text.toString())

        f.onLoadMore()
        // A null later page ends load-more just as an empty one does, and the three rows stay.
        f.answerNull()
        assertEquals(LoadMoreStatus.End, more.loadMoreStatus)
        assertEquals(listOf("a", "b", "c"), f.texts())

        f.onRefresh()
        f.answer("x")
        assertEquals(listOf("x"), f.texts())
    }

    @Test
    fun multiListEmptyFirstPageShowsTheEmptyState() {
        val f = show(Multi())
        f.answer()
        assertTrue(f.adapter().isUseEmpty)
        assertEquals(f.getString(R.string.g_base_no_msg), shownText(f.emptyState(), R.id.empty_text))
    }

    @Test
    fun multiListFailedFirstPageRetriesFromItsError() {
        val f = show(Multi())
        f.answerNull()
        // The retry button in the empty state asks for page 1 again, so pages becomes [1, 1].
        f.emptyState().findViewById<View>(R.id.retry_button)!!.performClick()
        assertEquals(listOf(1, 1), f.pages)
    }
}
