/*
 * Lets the user add one video, the same way the image view works. A debounced tap opens the video
 * picker, and files over the size limit produce a toast. Other files are uploaded, and only the
 * first returned entry goes to the callback. The callback and attachFragment are read only after
 * the pick finishes, and the context must be an AppCompatActivity.
 */
package com.oblarix.sdk.utils.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.oblarix.core.TinBaseFragment
import com.oblarix.core.utils.ToastView
import com.oblarix.core.utils.inflate
import com.oblarix.sdk.R
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.FileUtils
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.UploadImgUtil
import com.oblarix.sdk.utils.pick_up_media.CopyManager
import com.oblarix.sdk.utils.pick_up_media.PickUpMediaEntity
import java.io.File

class FileVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    companion object {
        private const val TAG = "FileVideoView"
    }

    private var mCallBack: FileVideoViewCallBack? = null

    var attachFragment: TinBaseFragment? = null

    init {
        this.inflate(R.layout.tingle_chanel_file_video_view, true)

        findViewById<View?>(R.id.july_up_load_video_v1)?.setOnClickListener { v ->
            if (DebouncingUtils.isValid(v)) {
                selectVideo()
            }
        }
    }

    private fun selectVideo() {
        Tingle.onPickUpMedia().setCallback(object : CopyManager.CopyCallback {
            override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                // A failed pick does nothing: no toast and no upload. The limit 300 * 1024 * 1024L
                // is 314,572,800 bytes. A file of exactly that length is uploaded, and one byte
                // more gets the toast.
                if (success) {
                    // Videos larger than 300 MB are rejected
                    if (FileUtils.getLength(File(mEntity?.path ?: "")) <= 300 * 1024 * 1024L) {
                        sendVideoMsg(mEntity?.path ?: "")
                    } else {
                        // The limit goes into the string resource as the text 300, so the message
                        // and the check must change together.
                        ToastView.toastInfo(
                            context,
                            Tingle.getContext().getString(R.string.tingle_max_file_3, "${300}")
                        )
                    }

                }
            }
        }).startPickUpVideo(context as AppCompatActivity)
    }

    private fun sendVideoMsg(path: String) {
        // Loading is signalled first; if the result list is empty, onResult never fires.
        mCallBack?.onShowLoading()
        UploadImgUtil.instance.onUpLoadVideo(
            listOf(path), attachFragment?.lifecycleScope
        ) { fileLs ->
            if (fileLs.isNotEmpty()) {
                mCallBack?.onResult(listOf(fileLs[0]))
            }
        }
    }



    fun setCallBack(mCallBack: FileVideoViewCallBack?) {
        this.mCallBack = mCallBack
    }
}
