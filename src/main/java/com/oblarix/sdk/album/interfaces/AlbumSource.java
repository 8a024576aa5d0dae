package com.oblarix.sdk.album.interfaces;

import androidx.fragment.app.FragmentManager;

/**
 * A source of album files for a caller: set its callbacks, then execute it.
 */
public interface AlbumSource<T> {

    AlbumSource<T> onFailed(FailedCallback callback);

    AlbumSource<T> onSuccess(SuccessCallback callback);

    void execute(FragmentManager fragmentManager);
}
