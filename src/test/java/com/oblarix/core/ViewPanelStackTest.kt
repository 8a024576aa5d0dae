/*
 * Checks ViewPanelRootView as a stack of AbsViewPanel content views. addViewHolder opens the first
 * panel for a ViewPanelProxy host, and each later panel is added over the content view of the one
 * beneath it, which it keeps as mPreView. Popping the top shows the panel beneath it again through
 * onReViews. Emptying the stack calls the host's removeAllFromParent.
 */
package com.oblarix.core

import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import org.robolectric.RuntimeEnvironment
import com.oblarix.core.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.core.widgets.abs_view_panel.ViewPanelProxy
import com.oblarix.core.widgets.abs_view_panel.ViewPanelRootView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The panel stack: push over a panel, back pops the top, removeAll closes the stack. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewPanelStackTest {

    /**
     * shownAgain counts onReViews calls, which happen when the panel above this one is removed.
     */
    class Panel(context: Context, parent: ViewGroup) : AbsViewPanel(context, parent) {
        var shownAgain = 0
        override fun getLayoutId() = android.R.layout.simple_list_item_1
        override fun initView() {}
        override fun onReViews() { shownAgain++ }
    }

    class Host : ViewPanelProxy {
        var closed = 0
        override fun removeAllFromParent() { closed++ }
    }

    private val context: Context = RuntimeEnvironment.getApplication()
    private val root = ViewPanelRootView(context)
    private val host = Host()

    /**
     * The stack grows upward: second is added over first and third over second, so third is on
     * top.
     */
    private fun stack(): List<Panel> {
        val first = Panel(context, root)
        root.addViewHolder(host, first)
        val second = Panel(context, root).apply { addToParent(first.getMContentView()) }
        val third = Panel(context, root).apply { addToParent(second.getMContentView()) }
        return listOf(first, second, third)
    }

    @Test
    fun backPopsOnlyTheTopPanel() {
        val (first, second, third) = stack()
        assertEquals(3, root.childCount)
        assertSame(third.getMContentView(), root.lastViewHolderContentView)
        assertSame(second.getMContentView(), third.getMContentView().mPreView)
        assertNull(first.getMContentView().mPreView)

        // The pop goes through the top content view's own proxy.
        root.lastViewHolderContentView!!.mCurrentProxy!!.removeFromParent()
        assertSame(second.getMContentView(), root.lastViewHolderContentView)
        assertEquals(View.VISIBLE, second.getMContentView().visibility)
        assertEquals(1, second.shownAgain)
        assertEquals(0, host.closed)

        // removing a panel twice changes nothing more
        third.removeFromParent()
        // The second removal leaves two children and doesn't call onReViews again.
        assertEquals(2, root.childCount)
        assertEquals(1, second.shownAgain)
    }

    @Test
    fun removeAllClosesTheStackAndItsHost() {
        val (_, _, third) = stack()
        // Called on the top panel, this empties the whole root and closes the host exactly once.
        third.removeAllFromParent()
        assertEquals(0, root.childCount)
        assertNull(root.lastViewHolderContentView)
        assertEquals(1, host.closed)
    }

    @Test
    fun removingTheFirstPanelClosesItsHost() {
        val first = Panel(context, root)
        root.addViewHolder(host, first)
        // Removing the only panel leaves the stack empty, which also closes the host.
        first.removeFromParent()
        assertNull(root.lastViewHolderContentView)
        assertEquals(1, host.closed)
    }
}
