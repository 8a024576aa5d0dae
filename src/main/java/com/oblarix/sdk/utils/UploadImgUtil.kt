package com.oblarix.sdk.utils

import android.content.Context
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.jin_equips.TinsApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * Uploads local files one after another to /imagesUpload (multipart, HttpHelper.upLoad) and
 * hands back the URLs the server answers ({"data": {"url": "..."}}), in the files' order. A file
 * that fails is left out, so fewer URLs than files means a failure. Nothing is handed back when
 * the scope ends first.
 */
class UploadImgUtil private constructor() {

    companion object {
        val instance: UploadImgUtil by lazy { UploadImgUtil() }

        @JvmStatic
        @JvmName("obtainInstance")
        fun getInstance(): UploadImgUtil = instance
    }

    /**
     * With an Activity as context each upload shows the loading dialog.
     */
    fun onUploadImg(context: Context?, paths: List<String>, scope: CoroutineScope?, result: (List<String>) -> Unit) {
        upload(context, paths, scope, result)
    }

    fun onUpLoadVideo(paths: List<String>, scope: CoroutineScope?, result: (List<String>) -> Unit) {
        upload(null, paths, scope, result)
    }

    private fun upload(context: Context?, paths: List<String>, scope: CoroutineScope?, result: (List<String>) -> Unit) {
        (scope ?: MainScope()).launch {
            val urls = ArrayList<String>()
            for (path in paths) {
                uploadFile(context, path)?.let { urls.add(it) }
            }
            result(urls)
        }
    }

    private suspend fun uploadFile(context: Context?, path: String): String? =
        suspendCancellableCoroutine { continuation ->
            if (path.isEmpty()) {
                continuation.resume(null)
                return@suspendCancellableCoroutine
            }
            HttpHelper.newInstance().url(TinsApi.IMAGES_UPLOAD).file(path).upLoad(context, false) { call ->
                if (continuation.isActive) {
                    call.successRaw { continuation.resume(runCatching { JSONObject(it).optString("url") }.getOrNull()?.ifEmpty { null }) }
                    call.failure { continuation.resume(null) }
                    call.cancel { continuation.resume(null) }
                }
            }
        }
}
