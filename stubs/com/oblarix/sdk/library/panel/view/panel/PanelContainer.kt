// Stand-in for PanelSwitchHelper's PanelContainer (not served by any registry): the area under
// the content that holds the PanelViews; hidden unless a panel is open.
package com.oblarix.sdk.library.panel.view.panel

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class PanelContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    val panels: List<PanelView>
        get() = (0 until childCount).mapNotNull { getChildAt(it) as? PanelView }
}
