package com.oblarix.core.widgets.abs_view_panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The container that holds a stack of panels, the last one on top.
 */
public class ViewPanelRootView extends FrameLayout {

    public ViewPanelRootView(Context context) {
        this(context, null);
    }

    public ViewPanelRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPanelRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a panel built on this container as the first panel under the given host.
     */
    public void addViewHolder(ViewPanelProxy proxy, AbsViewPanel panel) {
        panel.addToParent(proxy);
    }

    /**
     * The content view of the top panel, or null when no panel is shown.
     */
    public ViewPanelView getLastViewHolderContentView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof ViewPanelView) {
                return (ViewPanelView) child;
            }
        }
        return null;
    }
}
