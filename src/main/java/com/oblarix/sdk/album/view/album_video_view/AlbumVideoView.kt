/*
 * Shows one album video inside a list. It inflates a texture-backed video view with a cover image
 * and a progress bar, and binds an AlbumFile to load the cover and remember the video path. As a
 * list-visibility ListItem, it plays or stops that path. The expected sequence is convertItem()
 * when the row is bound, then setActive() and deactivate() as the row gains and loses focus. It
 * also acts as a view-animation listener that hides the animated view once its animation ends.
 */
package com.oblarix.sdk.album.view.album_video_view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.view.ViewPropertyAnimatorListener
import com.oblarix.core.utils.inflate
import com.oblarix.core.utils.netVideoUrl
import com.oblarix.sdk.R
import com.oblarix.sdk.album.bean.AlbumFile
import com.oblarix.sdk.album.utils.videoLocalUrl
import com.oblarix.sdk.album.utils.videolist.visibility.items.ListItem
import com.oblarix.sdk.album.utils.videolist.widget.TextureVideoView

class AlbumVideoView : FrameLayout, ListItem, ViewPropertyAnimatorListener {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        this.inflate(R.layout.tingle_album_video_view, true)
        videoView = findViewById(R.id.video_view)
        mVideoCover = findViewById(R.id.mVideoCover)
        mVideoProgress = findViewById(R.id.video_progress)
        videoView.alpha = 0f
    }

    private var videoLocalPath: String? = null
    private val videoView: TextureVideoView
    private val mVideoCover: ImageView
    private val mVideoProgress: ProgressBar

    private var videoState: Int = STATE_IDLE

    private fun reset() {
        videoState = STATE_IDLE
        videoView.stop()
        videoLocalPath = null
    }

    /**
     * Rebinding first stops any playing video and clears the old path, so a recycled row never
     * plays the previous item. Local files take the cover from prePath; remote ones take it from
     * the video path itself.
     */
    fun convertItem(item: AlbumFile) {
        reset()
        videoLocalPath = item.path
        if (SHOW_LOGS) Log.d(TAG, "convertItem: path ${item.path}")
        if (item.isFromLocal) {
            mVideoCover.videoLocalUrl(item.prePath)
            return
        }
        mVideoCover.netVideoUrl(item.path)
    }

    override fun setActive(newActiveView: View?, newActiveViewPosition: Int) {
        if (SHOW_LOGS) Log.i(TAG, "setActive $newActiveViewPosition path $videoLocalPath")

        videoState = STATE_ACTIVED
        // With no bound path, activation only changes the state and nothing plays.
        videoLocalPath?.also {
            videoView.setVideoPath(it)
            videoView.start()
        }
    }

    override fun deactivate(currentView: View?, position: Int) {
        Log.w(TAG, "deactivate $position")
        videoState = STATE_DEACTIVED
        // The path is kept, so a later setActive() reloads and restarts the same video.
        videoView.stop()
    }

    override fun onAnimationCancel(view: View) {

    }

    override fun onAnimationEnd(view: View) {
        view.visibility = View.GONE
    }

    override fun onAnimationStart(view: View) {
    }

    companion object {
        private const val STATE_IDLE = 0
        private const val STATE_ACTIVED = 1
        private const val STATE_DEACTIVED = 2
        private const val TAG = "AlbumVideoView"
        private const val SHOW_LOGS: Boolean = true
    }

}
