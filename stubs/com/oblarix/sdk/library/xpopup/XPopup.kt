// Stand-in for XPopup's XPopup.Builder (not served by any registry): collects the settings of a
// popup and hands them to the popup view that shows it.
package com.oblarix.sdk.library.xpopup

import android.content.Context
import com.oblarix.sdk.library.xpopup.core.BasePopupView
import com.oblarix.sdk.library.xpopup.core.PopupInfo
import com.oblarix.sdk.library.xpopup.enums.PopupPosition
import com.oblarix.sdk.library.xpopup.impl.ConfirmPopupView
import com.oblarix.sdk.library.xpopup.interfaces.OnConfirmListener
import com.oblarix.sdk.library.xpopup.interfaces.SimpleCallback

/**
 * Each Builder keeps one PopupInfo and gives that same instance to every view it builds, so
 * calling a setter later still changes popups already built from it.
 */
object XPopup {

    class Builder(private val context: Context) {

        private val info = PopupInfo()

        fun hasStatusBar(has: Boolean) = apply { info.hasStatusBar = has }

        fun hasNavigationBar(has: Boolean) = apply { info.hasNavigationBar = has }

        fun hasShadowBg(has: Boolean) = apply { info.hasShadowBg = has }

        fun shadowBgColor(color: Int) = apply { info.shadowBgColor = color }

        fun hasBlurBg(has: Boolean) = apply { info.hasBlurBg = has }

        fun hasStatusBarShadow(has: Boolean) = apply { info.hasStatusBarShadow = has }

        fun isDestroyOnDismiss(destroy: Boolean) = apply { info.isDestroyOnDismiss = destroy }

        fun moveUpToKeyboard(move: Boolean) = apply { info.moveUpToKeyboard = move }

        fun autoOpenSoftInput(open: Boolean) = apply { info.autoOpenSoftInput = open }

        fun dismissOnBackPressed(dismiss: Boolean) = apply { info.dismissOnBackPressed = dismiss }

        fun dismissOnTouchOutside(dismiss: Boolean) = apply { info.dismissOnTouchOutside = dismiss }

        fun popupPosition(position: PopupPosition) = apply { info.popupPosition = position }

        fun maxWidth(maxWidth: Int) = apply { info.maxWidth = maxWidth }

        fun maxHeight(maxHeight: Int) = apply { info.maxHeight = maxHeight }

        fun popupHeight(popupHeight: Int) = apply { info.popupHeight = popupHeight }

        fun setPopupCallback(callback: SimpleCallback?) = apply { info.callback = callback }

        fun asCustom(popupView: BasePopupView?): BasePopupView {
            val view = requireNotNull(popupView) { "asCustom needs a popup view" }
            view.popupInfo = info
            return view
        }

        fun asConfirm(title: CharSequence?, content: CharSequence?, confirmListener: OnConfirmListener?): ConfirmPopupView {
            val view = ConfirmPopupView(context)
            view.setTitleContent(title, content)
            view.confirmListener = confirmListener
            view.popupInfo = info
            return view
        }
    }
}
