// Stand-in for XPopup's SimpleCallback (not served by any registry): told when a popup has been
// dismissed. Java, so that callers may override with a nullable or a non-null parameter.
package com.oblarix.sdk.library.xpopup.interfaces;

import com.oblarix.sdk.library.xpopup.core.BasePopupView;

public class SimpleCallback {

    public void onDismiss(BasePopupView popupView) {
    }
}
