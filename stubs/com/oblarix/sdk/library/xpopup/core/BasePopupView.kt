// Stand-in for XPopup's BasePopupView (not served by any registry): a popup laid over the whole
// activity window (in its decor view) on a shadow, sized by getMaxWidth/getMaxHeight/
// getPopupWidth/getPopupHeight, animated in and out, closed by back or a touch outside, and
// reporting its dismissal to onDismiss() and the builder's callback.
package com.oblarix.sdk.library.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Canvas
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.oblarix.sdk.library.xpopup.enums.PopupPosition

/**
 * show() attaches the popup to the activity's decor view. It builds the content only on the first
 * show, or again after a dismissal when isDestroyOnDismiss is set. dismiss() detaches the popup,
 * clears the blur and reports only when animateOut runs its end runnable, so a second dismiss
 * during the animation is ignored. A popup given no PopupInfo creates a default one the first time
 * it is read.
 */
abstract class BasePopupView(context: Context) : FrameLayout(context) {

    var popupInfo: PopupInfo? = null

    private val info: PopupInfo
        get() = popupInfo ?: PopupInfo().also { popupInfo = it }

    protected val popupContentView: FrameLayout = PopupFrame(context)

    private var created = false
    private var dismissing = false
    private var statusBarHeight = 0

    var isShow = false
        private set

    /**
     * The activity the context belongs to, that the popup is shown over.
     */
    val activity: Activity?
        get() {
            var c: Context? = context
            while (c is ContextWrapper) {
                if (c is Activity) return c
                c = c.baseContext
            }
            return null
        }

    init {
        isFocusableInTouchMode = true
        setWillNotDraw(false)
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            statusBarHeight = bars.top
            val bottom = maxOf(if (info.hasNavigationBar) bars.bottom else 0, if (info.moveUpToKeyboard) ime else 0)
            setPadding(0, if (info.hasStatusBar) bars.top else 0, 0, bottom)
            insets
        }
    }

    open fun getImplLayoutId(): Int = 0

    open fun getMaxWidth(): Int = info.maxWidth

    open fun getMaxHeight(): Int = info.maxHeight

    open fun getPopupWidth(): Int = 0

    open fun getPopupHeight(): Int = info.popupHeight

    /**
     * Called once the content is inflated, before the popup first shows.
     */
    open fun onCreate() {}

    open fun onDismiss() {}

    /**
     * Where the content sits in the window when no popupPosition is given.
     */
    protected abstract fun contentGravity(): Int

    protected abstract fun animateIn(content: View)

    protected abstract fun animateOut(content: View, end: Runnable)

    fun show(): BasePopupView {
        // Nothing is shown when no Activity lies behind the context or the activity is finishing.
        val act = activity ?: return this
        if (isShow || act.isFinishing) return this
        if (!created) {
            created = true
            removeAllViews()
            popupContentView.removeAllViews()
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(context).inflate(getImplLayoutId(), popupContentView, true)
            }
            addView(popupContentView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
            onCreate()
        }
        val lp = popupContentView.layoutParams as LayoutParams
        lp.gravity = when (info.popupPosition) {
            PopupPosition.Left -> Gravity.START or Gravity.CENTER_VERTICAL
            PopupPosition.Right -> Gravity.END or Gravity.CENTER_VERTICAL
            PopupPosition.Top -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
            PopupPosition.Bottom -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            null -> contentGravity()
        }
        popupContentView.layoutParams = lp
        setBackgroundColor(if (info.hasShadowBg) info.shadowBgColor else 0)
        (act.window.decorView as ViewGroup).addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        isShow = true
        setBlur(act, true)
        ViewCompat.requestApplyInsets(this)
        requestFocus()
        alpha = 0f
        animate().alpha(1f).setDuration(ANIM_MS).start()
        animateIn(popupContentView)
        if (info.autoOpenSoftInput) {
            post {
                findEditText(popupContentView)?.let {
                    it.requestFocus()
                    imm().showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }
        return this
    }

    fun dismiss() {
        if (!isShow || dismissing) return
        dismissing = true
        imm().hideSoftInputFromWindow(windowToken, 0)
        animate().alpha(0f).setDuration(ANIM_MS).start()
        animateOut(popupContentView, Runnable {
            (parent as? ViewGroup)?.removeView(this)
            activity?.let { setBlur(it, false) }
            isShow = false
            dismissing = false
            if (info.isDestroyOnDismiss) created = false
            onDismiss()
            info.callback?.onDismiss(this)
        })
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && isShow) {
            if (event.action == KeyEvent.ACTION_UP && info.dismissOnBackPressed) dismiss()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && info.dismissOnTouchOutside) {
            val c = popupContentView
            val inside = event.x >= c.left && event.x < c.right && event.y >= c.top && event.y < c.bottom
            if (!inside) dismiss()
        }
        // The popup is modal: touches never reach the page under it.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (info.hasStatusBarShadow && !info.hasShadowBg && statusBarHeight > 0) {
            val count = canvas.save()
            canvas.clipRect(0, 0, width, statusBarHeight)
            canvas.drawColor(info.shadowBgColor)
            canvas.restoreToCount(count)
        }
    }

    private fun setBlur(act: Activity, on: Boolean) {
        if (!info.hasBlurBg || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        val content = act.findViewById<View>(android.R.id.content) ?: return
        content.setRenderEffect(if (on) RenderEffect.createBlurEffect(BLUR, BLUR, Shader.TileMode.CLAMP) else null)
    }

    private fun imm() = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    private fun findEditText(v: View): EditText? {
        if (v is EditText) return v
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) findEditText(v.getChildAt(i))?.let { return it }
        }
        return null
    }

    /**
     * Holds the inflated content and keeps it within the popup's fixed and maximum sizes.
     */
    private inner class PopupFrame(context: Context) : FrameLayout(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(
                limit(widthMeasureSpec, getPopupWidth(), getMaxWidth()),
                limit(heightMeasureSpec, getPopupHeight(), getMaxHeight())
            )
        }

        /**
         * A positive fixed size wins and is capped by the parent: popupHeight 600 against 400
         * offered gives exactly 400. Otherwise a max smaller than the offer replaces the size and
         * keeps the mode, so maxHeight 300 against 800 gives 300. Zero means no limit.
         */
        private fun limit(spec: Int, fixed: Int, max: Int): Int {
            val size = MeasureSpec.getSize(spec)
            return when {
                fixed > 0 -> MeasureSpec.makeMeasureSpec(minOf(fixed, size), MeasureSpec.EXACTLY)
                max > 0 && max < size -> MeasureSpec.makeMeasureSpec(max, MeasureSpec.getMode(spec))
                else -> spec
            }
        }
    }

    protected companion object {
        const val ANIM_MS = 220L
        const val BLUR = 20f
    }
}
