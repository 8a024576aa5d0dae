/*
 * Hosts a drop-down folder menu over a dimming mask, both inflated from its layout, and switches
 * them together between shown and hidden with enter and exit animations. From outside, the state
 * changes only through toggle(), which picks show() or hide() from isShowing. Each of those sets
 * the flag and then notifies the single optional listener. Tapping the mask also closes the menu.
 */
package com.oblarix.sdk.album.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.oblarix.sdk.R

class AlbumFolderLayout : FrameLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.tingle_album_folder_layout, this)
        albumFolderMaskView = findViewById(R.id.albumFolderMaskView)
        albumFolderPopupMenuViews = findViewById(R.id.albumFolderPopupMenuViews)
        // Starts closed. No listener can be set yet during construction, so no onToggle fires
        // here.
        hide()


        albumFolderMaskView.setOnClickListener {
            hide()
        }
    }

    /**
     * Exposed read-only so callers can reach the menu container; only the constructor assigns it.
     */
    lateinit var albumFolderPopupMenuViews: View
        private set
    private lateinit var albumFolderMaskView: View
    private var isShowing = false
    fun isOpen() = isShowing

    /**
     * The flag is updated before the listener runs, so isOpen already reports the new state
     * inside onToggle().
     */
    private fun hide() {
        albumFolderPopupMenuViews.visibility = View.GONE
        albumFolderPopupMenuViews.animation = AnimationUtils.loadAnimation(context, R.anim.tingle_dd_mask_drop_out)

        albumFolderMaskView.visibility = View.GONE
        albumFolderMaskView.animation = AnimationUtils.loadAnimation(context, R.anim.tingle_dd_mask_out)
        isShowing = false
        toggleListener?.onToggle()
    }

    private var toggleListener: AlbumFolderLayoutToggleListener? = null

    fun setToggleListener(toggle: AlbumFolderLayoutToggleListener) {
        toggleListener = toggle
    }

    private fun show() {
        albumFolderPopupMenuViews.visibility = View.VISIBLE
        albumFolderPopupMenuViews.animation = AnimationUtils.loadAnimation(context, R.anim.tingle_dd_mask_drop_in)

        albumFolderMaskView.visibility = View.VISIBLE
        albumFolderMaskView.animation = AnimationUtils.loadAnimation(context, R.anim.tingle_dd_mask_in)
        isShowing = true
        toggleListener?.onToggle()
    }

    /**
     * Each call flips the state, for example closed to open. Repeated calls alternate, and
     * onToggle fires every time.
     */
    fun toggle() {
        if (isShowing) {
            hide()
            return
        }
        show()
    }

}
