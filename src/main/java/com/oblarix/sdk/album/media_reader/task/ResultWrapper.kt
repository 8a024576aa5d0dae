package com.oblarix.sdk.album.media_reader.task

import com.oblarix.sdk.album.bean.AlbumFolder

/**
 * What one read of the device's media gives: the folders, the one of all files first.
 */
class ResultWrapper(val folders: List<AlbumFolder>)
