package com.oblarix.sdk.album.utils.videolist.visibility.items;

import android.view.View;

/**
 * An item of a list that plays while it is the active (most visible) one.
 */
public interface ListItem {

    void setActive(View newActiveView, int newActiveViewPosition);

    void deactivate(View currentView, int position);
}
