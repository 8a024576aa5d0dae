package com.oblarix.sdk.album.view;

/**
 * Told each time the folder popup opens or closes.
 */
public interface AlbumFolderLayoutToggleListener {

    void onToggle();
}
