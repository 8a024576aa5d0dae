/*
 * A bottom popup that shows one image from imgUrl, closes when mClose is tapped, and hides the
 * system bars again after dismissal. The image loads in onCreate, so callers must set imgUrl
 * before the popup is created.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.oblarix.core.utils.hideSysUI
import com.oblarix.core.utils.netUrl
import com.oblarix.sdk.R
import com.oblarix.sdk.library.xpopup.core.BottomPopupView

/**
 * 图片查看
 */
class ImgPreviewPop(context: Context) : BottomPopupView(context), View.OnClickListener {

    var imgUrl: String = ""
    override fun getImplLayoutId() = R.layout.tingle_july_img_preview_pop
    override fun onDismiss() {
        super.onDismiss()
        (activity as? AppCompatActivity)?.hideSysUI()
    }

    override fun onClick(v: android.view.View?) {
        when (v?.id) {
            R.id.mClose -> {
                dismiss()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<android.view.View>(R.id.mClose).setOnClickListener(this)
        // imgUrl is read only here, so changing it after creation does not reload the image.
        findViewById<ImageView>(R.id.mPhotoView).netUrl(imgUrl)

    }
}
