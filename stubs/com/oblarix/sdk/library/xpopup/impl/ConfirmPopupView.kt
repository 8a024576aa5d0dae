// Stand-in for XPopup's ConfirmPopupView (not served by any registry): a centred title, message
// and cancel/confirm buttons (layout _xpopup_center_impl_confirm).
package com.oblarix.sdk.library.xpopup.impl

import android.content.Context
import android.view.View
import android.widget.TextView
import com.oblarix.sdk.R
import com.oblarix.sdk.library.xpopup.core.CenterPopupView
import com.oblarix.sdk.library.xpopup.interfaces.OnConfirmListener

/**
 * The texts and isHideCancel take effect only in onCreate, which runs on the first show, so
 * setters called afterwards change nothing until the content is rebuilt. The confirm button runs
 * the listener, then dismisses.
 */
class ConfirmPopupView(context: Context) : CenterPopupView(context) {

    var confirmListener: OnConfirmListener? = null
    var isHideCancel = false

    private var title: CharSequence? = null
    private var content: CharSequence? = null
    private var confirmText: CharSequence? = null
    private var cancelText: CharSequence? = null

    fun setTitleContent(title: CharSequence?, content: CharSequence?): ConfirmPopupView {
        this.title = title
        this.content = content
        return this
    }

    fun setConfirmText(text: CharSequence?): ConfirmPopupView {
        confirmText = text
        return this
    }

    fun setCancelText(text: CharSequence?): ConfirmPopupView {
        cancelText = text
        return this
    }

    override fun getImplLayoutId(): Int = R.layout._xpopup_center_impl_confirm

    override fun onCreate() {
        super.onCreate()
        val titleView = findViewById<TextView>(R.id.tv_title)
        titleView?.text = title
        titleView?.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_content)?.text = content
        val cancel = findViewById<TextView>(R.id.tv_cancel)
        val confirm = findViewById<TextView>(R.id.tv_confirm)
        if (!cancelText.isNullOrEmpty()) cancel?.text = cancelText
        if (!confirmText.isNullOrEmpty()) confirm?.text = confirmText
        if (isHideCancel) {
            cancel?.visibility = View.GONE
            findViewById<View>(R.id.xpopup_divider2)?.visibility = View.GONE
        }
        cancel?.setOnClickListener { dismiss() }
        confirm?.setOnClickListener {
            confirmListener?.onConfirm()
            dismiss()
        }
    }
}
