// Stand-in for PanelSwitchHelper's IPanelView (not served by any registry): a panel and the id of
// the view whose click opens it.
package com.oblarix.sdk.library.panel.view.panel

interface IPanelView {
    val bindingTriggerViewId: Int
}
