/*
 * Builds the album's folder list. A singleton reads images, videos or both on the IO dispatcher,
 * depending on the bean's media type. Each row becomes an AlbumFile paired with its bucket name.
 * The pairs are then gathered into an all-files folder followed by one folder per bucket.
 * getMediaList runs a read inside a caller's scope and hands the folders to a callback on the main
 * thread. Video posters are cached as PNG files under the cache directory, so later scans reuse
 * them.
 */
package com.oblarix.sdk.album.media_reader.task

import android.content.ContentUris
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import com.oblarix.sdk.R
import com.oblarix.sdk.album.bean.AlbumFile
import com.oblarix.sdk.album.bean.AlbumFolder
import com.oblarix.sdk.album.bean.FunctionBean
import com.oblarix.sdk.album.bean.FunctionVideoBean
import com.oblarix.sdk.album.global.AlbumAppGlobals
import com.oblarix.sdk.album.utils.AlbumUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Reads the device's images and videos through MediaStore, newest first, grouped by folder.
 */
class MediaSuspendingTask private constructor() {

    companion object {
        private const val TAG = "MediaSuspendingTask"
        private const val THUMBNAIL_SIZE = 256
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still create a
         * single instance.
         */
        private val sInstance by lazy { MediaSuspendingTask() }

        @JvmStatic
        fun getInstance(): MediaSuspendingTask = sInstance
    }

    /**
     * Reads in the background and hands the folders to cb on the scope's main thread; nothing
     * when the scope ends first.
     */
    fun getMediaList(scope: CoroutineScope, bean: FunctionBean?, cb: (Collection<AlbumFolder>) -> Unit) {
        scope.launch(Dispatchers.Main) {
            // A null bean gives an empty folder list and queries nothing.
            val result = if (bean == null) ResultWrapper(emptyList()) else fileLsAwait(bean)
            cb(result.folders)
        }
    }

    /**
     * The folder of all files comes first, then one per device folder; with no file there is no
     * folder. Files already checked in the bean come back checked.
     */
    suspend fun onMediaList(bean: FunctionBean): ResultWrapper = withContext(Dispatchers.IO) {
        // Each file travels with its bucket name because AlbumFile has no folder field.
        val files = ArrayList<Pair<AlbumFile, String>>()
        // "video" skips images and "image" skips videos; "all" or any other value reads both.
        if (bean.mediaType != "video") {
            files.addAll(readImages())
        }
        if (bean.mediaType != "image") {
            // A plain FunctionBean casts to null, and readVideos then applies no filters.
            files.addAll(readVideos(bean as? FunctionVideoBean))
        }
        val context = AlbumAppGlobals.getContext()
        val allFolder = AlbumFolder(
            context.getString(
                when (bean.mediaType) {
                    "image" -> R.string.tingle_album_pic
                    "video" -> R.string.tingle_album_video
                    else -> R.string.tingle_album_media
                }
            )
        )
        // Insertion order is kept, and rows arrive newest first, so the bucket holding the newest
        // file comes first.
        val folders = LinkedHashMap<String, AlbumFolder>()
        for ((file, bucket) in files) {
            // contains relies on AlbumFile.equals, which compares paths, so freshly built objects
            // match earlier checked ones; files that are not checked are reset to false.
            file.isChecked = bean.checkedFiles.contains(file)
            allFolder.addAlbumFile(file)
            // Rows without a bucket name share one folder named by the empty string.
            folders.getOrPut(bucket) { AlbumFolder(bucket) }.addAlbumFile(file)
        }
        if (allFolder.albumFiles.isEmpty()) {
            ResultWrapper(emptyList())
        } else {
            ResultWrapper(listOf(allFolder) + folders.values)
        }
    }

    /**
     * Without the permission to read media the device's files are not given, and none are listed.
     */
    private fun query(uri: Uri, projection: Array<String>, read: (Cursor) -> Unit) {
        // Only SecurityException is caught; other failures reach the caller. A null cursor reads
        // nothing, and use closes the cursor afterwards.
        try {
            AlbumAppGlobals.getContext().contentResolver.query(
                uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    read(cursor)
                }
            }
        } catch (e: SecurityException) {
            Log.w(TAG, "query $uri: ${e.message}")
        }
    }

    @Suppress("DEPRECATION")
    private fun readImages(): List<Pair<AlbumFile, String>> {
        val list = ArrayList<Pair<AlbumFile, String>>()
        val projection = arrayOf(
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.SIZE
        )
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection) { cursor ->
            val path = cursor.getString(0) ?: return@query
            val file = AlbumFile()
            file.path = path
            // An image serves as its own thumbnail.
            file.prePath = path
            file.mediaType = AlbumFile.TYPE_IMAGE
            file.size = cursor.getLong(2)
            list.add(file to (cursor.getString(1) ?: ""))
        }
        return list
    }

    @Suppress("DEPRECATION")
    private fun readVideos(bean: FunctionVideoBean?): List<Pair<AlbumFile, String>> {
        val list = ArrayList<Pair<AlbumFile, String>>()
        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION
        )
        query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection) { cursor ->
            val id = cursor.getLong(0)
            val path = cursor.getString(1) ?: return@query
            val size = cursor.getLong(3)
            // Column indices follow the projection (4 mime type, 5 duration). The || chain stops
            // at the first filter that returns true, and a null filter never filters. For example,
            // a 30 s clip with only a duration filter that returns true is marked filtered.
            val filtered = bean != null && (bean.videoTypeFilter?.filter(cursor.getString(4) ?: "") == true
                    || bean.videoDurationFilter?.filter(cursor.getLong(5)) == true
                    || bean.videoMaxSizeFilter?.filter(size) == true)
            // A filtered video is dropped only when visibility is false; with the default true it
            // is listed like any other.
            if (filtered && bean?.isFilterVisibility == false) {
                return@query
            }
            val file = AlbumFile()
            file.path = path
            // A video with no cached poster is decoded here on the IO thread, so the first scan
            // costs more than later ones.
            file.prePath = thumbnail(id)
            file.mediaType = AlbumFile.TYPE_VIDEO
            file.size = size
            list.add(file to (cursor.getString(2) ?: ""))
        }
        return list
    }

    /**
     * The video's poster as a PNG in the cache, made once; "" when the system gives none.
     */
    @Suppress("DEPRECATION")
    private fun thumbnail(id: Long): String {
        val context = AlbumAppGlobals.getContext()
        // The name is keyed on the MediaStore id, so each video maps to one cache file.
        val name = "video_$id.png"
        val cached = File(context.cacheDir.absolutePath + "/mThumbnail", name)
        // An existing file is returned as it is, without decoding again.
        if (cached.exists()) {
            return cached.absolutePath
        }
        val bitmap: Bitmap? = try {
            // From Android Q, loadThumbnail asks for a 256 by 256 poster; older versions use the
            // MINI_KIND thumbnail.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)
                context.contentResolver.loadThumbnail(uri, Size(THUMBNAIL_SIZE, THUMBNAIL_SIZE), null)
            } else {
                MediaStore.Video.Thumbnails.getThumbnail(
                    context.contentResolver, id, MediaStore.Video.Thumbnails.MINI_KIND, null
                )
            }
        } catch (e: Exception) {
            // Any failure during decoding is treated as having no poster.
            null
        }
        // The path comes from AlbumUtils.onSaveThumbnail; no poster gives the empty string.
        return if (bitmap == null) "" else AlbumUtils.onSaveThumbnail(name, bitmap)
    }
}
