/*
 * A bottom popup that plays the video at mVideoPath in a GiftBagVideoPlayer backed by
 * GiftBagJZMediaExo, with mVideoCoverPath as the poster. Playback starts as soon as the popup is
 * created, and both paths are read only then, so callers must set them first. Dismissal releases
 * all Jzvd videos before hiding the system bars. Height is capped at 70% of the screen.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.oblarix.core.utils.hideSysUI
import com.oblarix.core.utils.netVideoUrl
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagJZMediaExo
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagVideoPlayer
import com.blankj.utilcode.util.ScreenUtils
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.oblarix.sdk.library.xpopup.core.BottomPopupView

class VideoViewPop(context: Context) : BottomPopupView(context), View.OnClickListener {
    private var mGiftBagVideoPlayer: GiftBagVideoPlayer? = null
    var mVideoPath: String = ""
    var mVideoCoverPath: String = ""

    override fun onDismiss() {
        super.onDismiss()
        // A static call that releases every Jzvd player, not just this one, so playback stops once
        // the popup closes.
        Jzvd.releaseAllVideos()
        (activity as? AppCompatActivity)?.hideSysUI()
    }

    override fun getMaxHeight(): Int {
        return (ScreenUtils.getAppScreenHeight().toFloat() * 0.7f).toInt()
    }

    override fun onClick(v: android.view.View?) {
        when (v?.id) {
            R.id.mClose -> {
                dismiss()
            }
        }
    }

    //布局
    override fun getImplLayoutId() = R.layout.tingle_july_service_video_view_pop

    override fun onCreate() {
        super.onCreate()
        findViewById<android.view.View>(R.id.mClose)?.setOnClickListener(this)
        mGiftBagVideoPlayer = findViewById(R.id.mGiftBagVideoPlayer)
        val jzDataSource = JZDataSource(mVideoPath)
        // Playback restarts from the beginning when the video ends, until the popup is dismissed.
        jzDataSource.looping = true
        mGiftBagVideoPlayer?.setUp(
            jzDataSource,
            0,
            GiftBagJZMediaExo::class.java
        )
        mGiftBagVideoPlayer?.posterImageView?.netVideoUrl(mVideoCoverPath)
        // Starts without waiting for a user tap.
        mGiftBagVideoPlayer?.startVideo()
    }
}
