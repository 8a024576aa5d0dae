/*
 * Static helpers for the album: saving a bitmap as a PNG in the app cache, converting byte counts,
 * reading a raw resource as text, and building and checking runtime permission sets. isTiramisu
 * picks which permission set applies. permissions() returns the list to request, and
 * isCheckPermissionGranted tests the current grant state against it.
 */
package com.oblarix.sdk.album.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.ContextCompat
import com.oblarix.sdk.album.global.AlbumAppGlobals
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

object AlbumUtils {

    /**
     * 保存本地图片
     */
    @JvmStatic
    fun onSaveThumbnail(name: String, bitmap: Bitmap?): String {
        // Thumbnails go in a fixed subfolder of the cache directory, so name should be a bare file
        // name. Each step runs only if ok is still true from the step before; a failure is logged,
        // and the method returns an empty path instead of throwing.
        val path = AlbumAppGlobals.getContext().cacheDir.absolutePath + "/mThumbnail"
        val pathFile = File(path)
        var ok: Boolean
        val thumbnailFile = File(pathFile.path, name)

        if (!pathFile.exists()) {
            ok = pathFile.mkdirs()
        } else {
            ok = true
        }

        if (!ok) {
            Log.d("Thumbnail", "onSaveThumbnail: mkdirs is failed")
        }

        if (!thumbnailFile.exists() && ok) {
            ok = FileUtils.createOrExistsFile(thumbnailFile)
        }

        if (!ok) {
            Log.d("Thumbnail", "onSaveThumbnail: createNewFile is failed")
        }

        if (ok) {
            ok = ImageUtils.save(bitmap, thumbnailFile, Bitmap.CompressFormat.PNG)
        }

        if (!ok) {
            Log.d("Thumbnail", "onSaveThumbnail: ImageUtils.save is failed")
        }
        return if (ok) thumbnailFile.absolutePath else ""
    }

    @JvmStatic
    fun oneMb(): Long {
        return 1L
    }

    @JvmStatic
    fun toMb(bytes: Long): Long {
        // Shifting right by 20 divides by 1,048,576 and truncates, so 3,000,000 bytes gives 2. A
        // negative input rounds toward negative infinity, so -1 gives -1.
        return bytes shr 20
    }


    /**
     * Joins the lines with no separator, so line breaks are dropped. If a read fails, the text
     * read up to that point is returned. An unknown rawId makes openRawResource throw before the
     * try block is reached.
     */
    fun getJsonFromRaw(context: Context, rawId: Int): String {
        var streamFromRaw: InputStream = context.resources.openRawResource(rawId)
        val reader = InputStreamReader(streamFromRaw, StandardCharsets.UTF_8)
        val bufferedReader: BufferedReader = BufferedReader(reader)
        val stringBuilder: StringBuilder = StringBuilder()
        var line: String?

        try {
            while (bufferedReader.readLine().also { line = it } != null) {
                stringBuilder.append(line)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                bufferedReader.close()
                reader.close()
                streamFromRaw.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return stringBuilder.toString()
    }

    fun tiramisuPermissions(): Array<String> {
        return arrayOf(
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO,
        )
    }

    private fun externalStorage(): Array<String> {
        return arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
        )
    }
    /**
     * On API 33 and above, the three media permissions come first, followed by the four legacy
     * ones, seven in all. Below API 33, only the four legacy permissions are returned.
     */
    fun permissions(): Array<String> {
        return if (isTiramisu()) {
            arrayOf(*tiramisuPermissions(), *externalStorage())
        } else {
            externalStorage()
        }
    }

    /**
     * Returns the entries of mPermissions that are not granted, in input order; an empty list
     * means all are granted.
     */
    private fun checkPermission(mActivity: Activity, mPermissions: Collection<String>): List<String> {
        val permissions: MutableList<String> = ArrayList()

        for (permission in mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission)
            }

        }
        return permissions
    }

    /**
     * On API 33 and above, the loop test is Environment.isExternalStorageManager for every entry,
     * so the result is false whenever all-files access is missing. Otherwise, on any API level,
     * the result is whether all four legacy permissions are granted.
     */
    fun isCheckPermissionGranted(mActivity: Activity): Boolean {
        return if (isTiramisu()) {
            var allGranted = true
            for (p in tiramisuPermissions()) {
                if (!Environment.isExternalStorageManager()) {
                    allGranted = false
                    break
                }
            }
            if (allGranted) {
                checkPermission(mActivity, externalStorage().toList()).isEmpty()
            } else {
                allGranted
            }
        } else {
            checkPermission(mActivity, externalStorage().toList()).isEmpty()
        }
    }

    /**
     * True when the device runs API 33 or later.
     */
    fun isTiramisu(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            true
        } else {
            false
        }
    }

}
