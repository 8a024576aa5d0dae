package com.oblarix.core.widgets.abs_view_panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The content view of one panel: it knows the panel it belongs to and the panel view it was
 * pushed over.
 */
public class ViewPanelView extends FrameLayout {
    /** The panel view underneath, or null for the first panel of a stack. */
    public ViewPanelView mPreView;
    /** The panel that owns this view. */
    public ViewPanelProxy mCurrentProxy;

    public ViewPanelView(Context context) {
        this(context, null);
    }

    public ViewPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
