// Stand-in for PanelSwitchHelper's PanelSwitchLayout (not served by any registry): holds the
// content (its first child) and a PanelContainer at the bottom; PanelSwitchHelper opens a panel
// under the content, either pushing the content up (scroll outside) or shrinking it.
package com.oblarix.sdk.library.panel.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.oblarix.sdk.library.panel.view.panel.PanelContainer

class PanelSwitchLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    val content: View?
        get() = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !is PanelContainer }

    val panelContainer: PanelContainer?
        get() = (0 until childCount).map { getChildAt(it) }.firstOrNull { it is PanelContainer } as PanelContainer?

    /**
     * Shows the panel container [height] px high at the bottom (0 hides it). With [scrollOutside]
     * the content keeps its size and its children move up (the one holding [scrollViewId] by
     * [scrollDistance] only); otherwise the content shrinks.
     */
    internal fun layoutPanel(height: Int, scrollOutside: Boolean, scrollViewId: Int, scrollDistance: (Int) -> Int) {
        val container = panelContainer ?: return
        val c = content ?: return
        val lp = container.layoutParams as LayoutParams
        lp.height = height
        lp.gravity = android.view.Gravity.BOTTOM
        container.layoutParams = lp
        container.visibility = if (height > 0) View.VISIBLE else View.GONE
        val clp = c.layoutParams as LayoutParams
        clp.bottomMargin = if (scrollOutside) 0 else height
        c.layoutParams = clp
        val group = c as? ViewGroup ?: return
        val scrollView = if (scrollViewId != View.NO_ID) group.findViewById<View>(scrollViewId) else null
        val shift = if (scrollOutside) height else 0
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            child.translationY = -shift.toFloat()
            if (scrollView != null && shift > 0 && isAncestor(child, scrollView)) {
                val own = scrollDistance(shift).coerceIn(0, shift)
                if (child === scrollView) child.translationY = -own.toFloat()
                else scrollView.translationY = (shift - own).toFloat()
            } else if (scrollView != null && shift == 0) {
                scrollView.translationY = 0f
            }
        }
    }

    private fun isAncestor(ancestor: View, view: View): Boolean {
        var v: View? = view
        while (v != null) {
            if (v === ancestor) return true
            v = v.parent as? View
        }
        return false
    }
}
