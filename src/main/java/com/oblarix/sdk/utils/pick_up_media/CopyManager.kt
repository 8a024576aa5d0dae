package com.oblarix.sdk.utils.pick_up_media

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Copies picked content into the app's cache (pick_up_media/), so that it can be shown and
 * uploaded as a file. The same content always lands in the same file.
 */
class CopyManager(context: Context) {

    interface CopyCallback {
        fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?)
    }

    private val mContext = context.applicationContext

    /**
     * Copies in the background and tells callback on the main thread.
     */
    fun copy(uri: Uri, callback: CopyCallback?) {
        MainScope().launch {
            val entity = withContext(Dispatchers.IO) { copyToFile(uri) }
            callback?.onFinished(entity != null, entity)
        }
    }

    private fun copyToFile(uri: Uri): PickUpMediaEntity? = try {
        val resolver = mContext.contentResolver
        val dir = File(mContext.cacheDir, "pick_up_media")
        dir.mkdirs()
        val file = File(dir, "${Integer.toHexString(uri.toString().hashCode())}_${fileName(uri)}")
        resolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { output -> input.copyTo(output) }
        } ?: throw IllegalStateException("no content for $uri")
        PickUpMediaEntity(file.absolutePath)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    /**
     * The content's display name, or its last path segment with the extension of its mime type.
     */
    private fun fileName(uri: Uri): String {
        val resolver = mContext.contentResolver
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getString(0)?.let { return it.replace('/', '_') }
            }
        }
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri))
        val name = uri.lastPathSegment?.replace('/', '_') ?: "media"
        return if (extension == null) name else "$name.$extension"
    }
}
