// Stand-in for PanelSwitchHelper's PanelView (not served by any registry): one panel (e.g. the
// emoji board) inside a PanelContainer; app:panel_trigger names the view that opens it.
package com.oblarix.sdk.library.panel.view.panel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.oblarix.sdk.R

class PanelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), IPanelView {

    override val bindingTriggerViewId: Int

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.PanelView, defStyle, 0)
        bindingTriggerViewId = a.getResourceId(R.styleable.PanelView_panel_trigger, View.NO_ID)
        a.recycle()
    }
}
