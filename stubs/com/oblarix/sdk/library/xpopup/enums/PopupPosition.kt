// Stand-in for XPopup's PopupPosition (not served by any registry): the side of the window a
// popup is placed against.
package com.oblarix.sdk.library.xpopup.enums

enum class PopupPosition {
    Left, Right, Top, Bottom
}
