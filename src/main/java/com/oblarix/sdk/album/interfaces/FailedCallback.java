package com.oblarix.sdk.album.interfaces;

/**
 * Told when the album cannot give files.
 */
public interface FailedCallback {

    void onFailed(String message);
}
