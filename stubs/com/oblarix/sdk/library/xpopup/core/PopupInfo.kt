// Stand-in for XPopup's PopupInfo (not served by any registry): the settings XPopup.Builder
// collects for one popup.
package com.oblarix.sdk.library.xpopup.core

import com.oblarix.sdk.library.xpopup.enums.PopupPosition
import com.oblarix.sdk.library.xpopup.interfaces.SimpleCallback

class PopupInfo {
    var hasStatusBar = true
    var hasNavigationBar = true
    var hasShadowBg = true
    var shadowBgColor = 0x7F000000
    var hasBlurBg = false
    var hasStatusBarShadow = false
    var isDestroyOnDismiss = false
    var moveUpToKeyboard = true
    var autoOpenSoftInput = false
    var dismissOnBackPressed = true
    var dismissOnTouchOutside = true
    var popupPosition: PopupPosition? = null
    var maxWidth = 0
    var maxHeight = 0
    var popupHeight = 0
    var callback: SimpleCallback? = null
}
