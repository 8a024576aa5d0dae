package com.oblarix.core.widgets.abs_view_panel;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * A host of view panels (an activity, a fragment or another panel). A panel added under a proxy
 * tells it when the panel on top of it goes away (onReViews) and when its whole stack is closed
 * (removeAllFromParent). Hosts override what they need; the defaults do nothing.
 */
public interface ViewPanelProxy extends LifecycleEventObserver {

    default void addToParent(ViewPanelProxy proxy) {
    }

    default void addToParent(ViewPanelView view) {
    }

    default void removeFromParent() {
    }

    default void removeAllFromParent() {
    }

    /**
     * The panel above this one was removed, so this one is on top again.
     */
    default void onReViews() {
    }

    @Override
    default void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
    }
}
