/*
 * Opens a file in whichever installed app handles its MIME type, passing a content URI from
 * FileProviderHelper with read access granted.
 */
package com.oblarix.sdk.utils

import android.content.ActivityNotFoundException
import android.content.Intent
import com.oblarix.core.utils.FileUtil
import com.oblarix.sdk.album.provider.FileProviderHelper
import com.oblarix.sdk.tingle.Tingle
import java.io.File

object GFileUtils {
    fun openFile(mFile: File) {
        val fileUri = FileProviderHelper.getUriForFile(mFile)
        val context = Tingle.context
        val intent = Intent(Intent.ACTION_VIEW)
        // NEW_TASK is needed because the activity is started from Tingle.context, which need not
        // be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(fileUri, FileUtil.getMIMEType(mFile))
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No installed app views this type.
            e.printStackTrace()
        }
    }
}
