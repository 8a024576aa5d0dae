package com.oblarix.sdk.album.provider

import android.net.Uri
import androidx.core.content.FileProvider
import com.oblarix.sdk.album.global.AlbumAppGlobals
import java.io.File

/**
 * Content URIs for the app's own files, through the FileProvider that the manifest declares under
 * the authority "<package>.album.provider" (paths: res/xml/tingle_album_file_paths.xml).
 */
object FileProviderHelper {

    @JvmStatic
    fun getUriForFile(file: File): Uri {
        val context = AlbumAppGlobals.getContext()
        return FileProvider.getUriForFile(context, context.packageName + ".album.provider", file)
    }
}
