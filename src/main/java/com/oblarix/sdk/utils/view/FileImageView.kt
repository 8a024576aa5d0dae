/*
 * Lets the user add one image. A debounced tap on the upload view opens the image picker, the
 * picked file's path is uploaded, and only the first returned entry goes to the callback. The
 * callback and attachFragment are read only after the pick finishes. The view's context must be an
 * AppCompatActivity for the picker cast.
 */
package com.oblarix.sdk.utils.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.oblarix.core.TinBaseFragment
import com.oblarix.core.utils.inflate
import com.oblarix.sdk.R
import com.blankj.utilcode.util.DebouncingUtils
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.UploadImgUtil
import com.oblarix.sdk.utils.pick_up_media.CopyManager
import com.oblarix.sdk.utils.pick_up_media.PickUpMediaEntity

class FileImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    companion object {
        private const val TAG = "FileImageView"
    }

    private var mCallBack: FileImageViewCallback? = null

    /**
     * Its lifecycleScope is given to the upload; when it is null, a null scope is passed.
     */
    var attachFragment: TinBaseFragment? = null


    init {
        this.inflate(R.layout.tingle_chanel_file_image_view, true)

        // isValid rejects a repeat tap on the same view within the debounce window, so a double
        // tap opens one picker.
        findViewById<View?>(R.id.july_up_load_img_v1)?.setOnClickListener { v ->
            if (DebouncingUtils.isValid(v)) {
                selectImg()
            }
        }
    }

    private fun selectImg() {
        Tingle.onPickUpMedia().setCallback(object : CopyManager.CopyCallback {
            override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                if (success) {
                    sendImgMsg(mEntity?.path ?: "")
                }
            }
        }).startPickUpImage(context as AppCompatActivity)
    }

    private fun sendImgMsg(path: String) {
        // Loading is signalled before the upload. If the result list is empty, onResult never
        // fires, and any entries past the first are dropped.
        mCallBack?.onShowLoading()
        UploadImgUtil.instance.onUploadImg(
            context, listOf(path), attachFragment?.lifecycleScope
        ) { fileLs ->
            if (fileLs.isNotEmpty()) {
                mCallBack?.onResult(listOf(fileLs[0]))
            }
        }
    }



    fun setCallBack(mCallBack: FileImageViewCallback?) {
        this.mCallBack = mCallBack
    }
}
