package com.oblarix.sdk.album.utils.videolist.visibility.scroll;

import com.oblarix.sdk.album.utils.videolist.visibility.items.ListItem;

/**
 * Gives the list items by adapter position.
 */
public interface ItemsProvider {

    ListItem getListItem(int position);

    int listItemSize();
}
