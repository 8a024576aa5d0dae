/*
 * Plays the file set by setVideoPath on this view's surface, looping. mPlayWanted records that the
 * caller wants playback. start creates and prepares a MediaPlayer only once both a path and a
 * surface exist, and the surface callbacks resume or tear down playback as the texture comes and
 * goes.
 */
package com.oblarix.sdk.album.utils.videolist.widget

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView

/**
 * A TextureView that plays one video file with a MediaPlayer; playback waits for the surface.
 */
class TextureVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : TextureView(context, attrs, defStyle), TextureView.SurfaceTextureListener {

    private var mPath: String? = null
    private var mMediaPlayer: MediaPlayer? = null
    private var mSurface: Surface? = null
    /**
     * Set by start and cleared by stop. While it is true, a surface that becomes available starts
     * playback.
     */
    private var mPlayWanted = false

    init {
        surfaceTextureListener = this
    }

    fun setVideoPath(path: String) {
        // Any player for the previous path is released before the new path is stored.
        stop()
        mPath = path
    }

    fun start() {
        // Set before the early returns, so a start made before the surface is ready runs once the
        // surface arrives.
        mPlayWanted = true
        val path = mPath ?: return
        val surface = mSurface ?: return
        // An existing player is resumed instead of being created again.
        if (mMediaPlayer != null) {
            mMediaPlayer?.start()
            return
        }
        mMediaPlayer = MediaPlayer().apply {
            setSurface(surface)
            isLooping = true
            // Preparing is asynchronous, so playback starts only if no stop came in the meantime.
            setOnPreparedListener { if (mPlayWanted) it.start() }
            try {
                setDataSource(path)
                prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun stop() {
        mPlayWanted = false
        mMediaPlayer?.release()
        mMediaPlayer = null
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        mSurface = Surface(surfaceTexture)
        if (mPlayWanted) {
            start()
        }
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        // The wish to play survives the teardown, so a new surface resumes playback.
        val wanted = mPlayWanted
        stop()
        mPlayWanted = wanted
        mSurface?.release()
        mSurface = null
        // Returning true tells TextureView that the SurfaceTexture may be released now.
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}
}
