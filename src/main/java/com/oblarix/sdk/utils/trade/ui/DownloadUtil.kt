/*
 * Saves a base64 image held in a data URL as a file in the app cache and reports the outcome
 * through a listener. Callers take the shared instance, chain setUrl and setListener, then call
 * download. Each saved file is remembered so that deleteTargetFile can remove it later. A URL that
 * is not a data URL is never fetched: the listener just gets success with a null file.
 */
package com.oblarix.sdk.utils.trade.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Base64
import android.webkit.URLUtil

import com.blankj.utilcode.util.FileUtils
import com.oblarix.sdk.tingle.Tingle

import java.io.File
import java.io.FileOutputStream

class DownloadUtil private constructor() {
    private var mListener: OnDownloadListener? = null
    private var mUrl: String = ""

    //base64: png 头
    private val base64Png = "data:image/png;base64,"

    //base64: jpg/jpeg 头
    private val base64Jpeg = "data:image/jpeg;base64,"

    /**
     * Handles only PNG and JPEG data URLs, and any other data URL returns without calling the
     * listener. The payload is base64-decoded, turned into a Bitmap and compressed again at
     * quality 100 rather than written as raw bytes.
     */
    private fun downloadData() {
        //base64  bitmap 识别
        var fos: FileOutputStream? = null
        if (mUrl.startsWith(base64Png) || mUrl.startsWith(base64Jpeg)) {
            try {
                val saveData =
                    Base64.decode(
                        if (mUrl.startsWith(base64Png)) mUrl.replace(base64Png, "") else mUrl.replace(
                            base64Jpeg,
                            ""
                        ), Base64.DEFAULT
                    )
                // The name comes from the current time in milliseconds, so a PNG saved at 123456
                // becomes 123456.png.
                val filename = if (mUrl.startsWith(base64Png)) {
                    System.currentTimeMillis().toString() + ".png"
                } else {
                    System.currentTimeMillis().toString() + ".jpeg"
                }
                val f = File(diskCacheDir, filename)
                fos = FileOutputStream(f)
                val bitmap = BitmapFactory.decodeByteArray(saveData, 0, saveData.size)
                if (mUrl.startsWith(base64Png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                }
                fos.flush()
                // Success is reported before the file joins the list. Any exception in this block,
                // including bad base64 or a payload that yields no bitmap, ends in
                // onDownloadFailed instead.
                mListener?.onDownloadSuccess(f)
                mTargetFileList.add(f)
            } catch (e: Exception) {
                e.printStackTrace()
                mListener?.onDownloadFailed()
            } finally {
                try {
                    fos?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private val diskCacheDir: File
        get() {
            val mContext = Tingle.getContext()
            // Uses the external cache when storage is mounted or built in, and falls back to the
            // internal cache when the external one is missing.
            val cacheDir = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
                mContext.externalCacheDir ?: mContext.cacheDir //应用包名下的cache目录
            } else {
                mContext.cacheDir
            }
            return cacheDir!!
        }

    /**
     * 缓存清除
     */
    fun deleteTargetFile() {
        for (tempFile: File in mTargetFileList) {
            FileUtils.delete(tempFile)
        }
    }

    /**
     * An empty URL returns without any callback.
     */
    fun download() {
        if (mUrl.isEmpty()) {
            return
        }
        if (URLUtil.isDataUrl(mUrl)) {
            //base64:
            downloadData()
            return
        }
        //非 base64
        mListener?.onDownloadSuccess(null)
    }

    fun setListener(mListener: OnDownloadListener): DownloadUtil {
        this.mListener = mListener
        return this
    }


    fun setUrl(mUrl: String): DownloadUtil {
        this.mUrl = mUrl
        return this
    }

    //保存在本次 产生的 文件列表
    private var mTargetFileList: MutableList<File> = ArrayList()

    companion object {
        private var mDownloadUtil: DownloadUtil? = null
        val instance: DownloadUtil
            get() {
                if (mDownloadUtil != null) return mDownloadUtil!!
                mDownloadUtil = DownloadUtil()
                return mDownloadUtil!!
            }
    }
}
