package com.oblarix.sdk.album.interfaces;

import com.oblarix.sdk.album.bean.AlbumFile;

import java.util.List;

/**
 * Receives the files the user confirmed in the album.
 */
public interface SuccessCallback {

    void onSuccess(List<AlbumFile> result);
}
