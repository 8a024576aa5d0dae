// Stand-in for PanelSwitchHelper (not served by any registry): in a fragment whose view holds a
// PanelSwitchLayout, switches between the soft keyboard and the panels (a PanelView opens on a
// click of its trigger view), tells the listeners about each change, and hookSystemBackByPanelSwitcher
// closes whichever is open.
package com.oblarix.sdk.library.panel

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.oblarix.sdk.library.panel.view.PanelSwitchLayout
import com.oblarix.sdk.library.panel.view.panel.IPanelView
import com.oblarix.sdk.library.panel.view.panel.PanelView

/**
 * Building it needs the fragment's view to exist and to hold a PanelSwitchLayout, otherwise it
 * throws; the first EditText found depth-first in the content is the input. On each global layout
 * of the window it measures how much of the bottom is hidden: the smallest value seen so far is
 * the baseline, and more than 80dp above it counts as the keyboard, whose height is then reused
 * for panels (240dp until one is measured). A trigger click toggles between its panel and the
 * keyboard, and touching the EditText swaps an open panel for the keyboard. The window is forced
 * to adjust-resize, then restored and unhooked when the view is destroyed.
 */
class PanelSwitchHelper private constructor(private val fragment: Fragment, private val b: Builder) {

    private val layout: PanelSwitchLayout
    private val editText: EditText?
    private var panel: PanelView? = null
    private var keyboardVisible = false
    private var keyboardHeight = 0
    private var panelWidth = 0
    private var panelHeight = 0
    private var baseline = -1
    /** The window's visible frame, filled anew on each global layout. */
    private val visibleFrame = Rect()

    init {
        val root = fragment.requireView()
        layout = find(root) { it is PanelSwitchLayout } as PanelSwitchLayout?
            ?: throw IllegalStateException("PanelSwitchHelper needs a PanelSwitchLayout in the fragment's view")
        editText = layout.content?.let { find(it) { v -> v is EditText } } as EditText?
        wire(root)
    }

    /**
     * Closes the open panel or keyboard; true if one was open.
     */
    fun hookSystemBackByPanelSwitcher(): Boolean {
        if (panel == null && !keyboardVisible) return false
        hideKeyboard()
        keyboardVisible = false
        showPanel(null)
        b.panelChange?.noneShown?.invoke()
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun wire(root: View) {
        val window = fragment.requireActivity().window
        val oldMode = window.attributes.softInputMode
        // The window shrinks for the keyboard, so the content stays above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        layout.panelContainer?.panels?.forEach { p ->
            root.findViewById<View>(p.bindingTriggerViewId)?.setOnClickListener { v ->
                b.viewClick?.clickBefore?.invoke(v)
                if (panel === p) {
                    showPanel(null)
                    showKeyboard()
                } else {
                    hideKeyboard()
                    b.panelChange?.panelShown?.invoke(p)
                    showPanel(p)
                }
            }
        }
        editText?.setOnFocusChangeListener { v, hasFocus -> b.editFocus?.focusChange?.invoke(v, hasFocus) }
        editText?.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                b.viewClick?.clickBefore?.invoke(v)
                if (panel != null) {
                    showPanel(null)
                    showKeyboard()
                }
            }
            false
        }
        val decor = window.decorView
        val globalLayout = ViewTreeObserver.OnGlobalLayoutListener { checkKeyboard(decor) }
        decor.viewTreeObserver.addOnGlobalLayoutListener(globalLayout)
        fragment.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                decor.viewTreeObserver.removeOnGlobalLayoutListener(globalLayout)
                window.setSoftInputMode(oldMode)
            }
        })
    }

    /**
     * The keyboard's height is how much of the window it hides, less what the bars hide when it
     * is closed.
     */
    private fun checkKeyboard(decor: View) {
        visibleFrame.setEmpty()
        decor.getWindowVisibleDisplayFrame(visibleFrame)
        val hidden = decor.rootView.height - visibleFrame.bottom
        if (baseline < 0 || hidden < baseline) baseline = hidden
        val height = hidden - baseline
        val visible = height > decor.resources.displayMetrics.density * 80
        if (visible == keyboardVisible) return
        keyboardVisible = visible
        if (visible) keyboardHeight = height
        b.keyboardState?.keyboardChange?.invoke(visible, height)
        if (visible) {
            showPanel(null)
            b.panelChange?.keyboardShown?.invoke()
        } else if (panel == null) {
            b.panelChange?.noneShown?.invoke()
        }
    }

    private fun showPanel(p: PanelView?) {
        val container = layout.panelContainer ?: return
        panel = p
        container.panels.forEach { it.visibility = if (it === p) View.VISIBLE else View.GONE }
        val height = if (p == null) 0 else if (keyboardHeight > 0) keyboardHeight else defaultPanelHeight()
        val measurer = b.scrollMeasurer
        layout.layoutPanel(height, b.scrollOutside, measurer?.viewId?.invoke() ?: View.NO_ID) { d ->
            measurer?.distance?.invoke(d) ?: d
        }
        if (p != null) {
            val width = layout.width
            val portrait = layout.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            b.panelChange?.panelSize?.invoke(p, portrait, panelWidth, panelHeight, width, height)
            panelWidth = width
            panelHeight = height
        }
    }

    private fun defaultPanelHeight() = (layout.resources.displayMetrics.density * 240).toInt()

    private fun showKeyboard() {
        val edit = editText ?: return
        edit.requestFocus()
        imm().showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideKeyboard() {
        imm().hideSoftInputFromWindow(layout.windowToken, 0)
    }

    private fun imm() = layout.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    private fun find(v: View, test: (View) -> Boolean): View? {
        if (test(v)) return v
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) find(v.getChildAt(i), test)?.let { return it }
        }
        return null
    }

    class Builder(private val fragment: Fragment) {
        internal var scrollOutside = false
        internal var editFocus: OnEditFocusChangeListenerBuilder? = null
        internal var viewClick: OnViewClickListenerBuilder? = null
        internal var keyboardState: OnKeyboardStateListenerBuilder? = null
        internal var panelChange: OnPanelChangeListenerBuilder? = null
        internal var scrollMeasurer: ContentScrollMeasurerBuilder? = null

        fun contentScrollOutsideEnable(enable: Boolean) = apply { scrollOutside = enable }

        fun addEditTextFocusChangeListener(block: OnEditFocusChangeListenerBuilder.() -> Unit) =
            apply { editFocus = OnEditFocusChangeListenerBuilder().apply(block) }

        fun addViewClickListener(block: OnViewClickListenerBuilder.() -> Unit) =
            apply { viewClick = OnViewClickListenerBuilder().apply(block) }

        fun addKeyboardStateListener(block: OnKeyboardStateListenerBuilder.() -> Unit) =
            apply { keyboardState = OnKeyboardStateListenerBuilder().apply(block) }

        fun addPanelChangeListener(block: OnPanelChangeListenerBuilder.() -> Unit) =
            apply { panelChange = OnPanelChangeListenerBuilder().apply(block) }

        fun addContentScrollMeasurer(block: ContentScrollMeasurerBuilder.() -> Unit) =
            apply { scrollMeasurer = ContentScrollMeasurerBuilder().apply(block) }

        fun build(): PanelSwitchHelper = PanelSwitchHelper(fragment, this)
    }

    class OnEditFocusChangeListenerBuilder {
        internal var focusChange: ((View?, Boolean) -> Unit)? = null
        fun onFocusChange(l: (view: View?, hasFocus: Boolean) -> Unit) {
            focusChange = l
        }
    }

    class OnViewClickListenerBuilder {
        internal var clickBefore: ((View?) -> Unit)? = null
        fun onClickBefore(l: (view: View?) -> Unit) {
            clickBefore = l
        }
    }

    class OnKeyboardStateListenerBuilder {
        internal var keyboardChange: ((Boolean, Int) -> Unit)? = null
        fun onKeyboardChange(l: (visible: Boolean, height: Int) -> Unit) {
            keyboardChange = l
        }
    }

    class OnPanelChangeListenerBuilder {
        internal var keyboardShown: (() -> Unit)? = null
        internal var noneShown: (() -> Unit)? = null
        internal var panelShown: ((IPanelView?) -> Unit)? = null
        internal var panelSize: ((IPanelView?, Boolean, Int, Int, Int, Int) -> Unit)? = null

        fun onKeyboard(l: () -> Unit) {
            keyboardShown = l
        }

        fun onNone(l: () -> Unit) {
            noneShown = l
        }

        fun onPanel(l: (panelView: IPanelView?) -> Unit) {
            panelShown = l
        }

        fun onPanelSizeChange(
            l: (panelView: IPanelView?, portrait: Boolean, oldWidth: Int, oldHeight: Int, width: Int, height: Int) -> Unit
        ) {
            panelSize = l
        }
    }

    class ContentScrollMeasurerBuilder {
        internal var distance: ((Int) -> Int)? = null
        internal var viewId: (() -> Int)? = null

        fun getScrollDistance(l: (defaultDistance: Int) -> Int) {
            distance = l
        }

        fun getScrollViewId(l: () -> Int) {
            viewId = l
        }
    }
}
