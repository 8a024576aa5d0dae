/*
 * Adapts a JzvdStd player to the ListItem contract, so a visibility-driven list can start playback
 * in the item that becomes active and reset the item that leaves. It uses its own player layout in
 * place of the base one.
 */
package com.oblarix.sdk.album.utils.videolist.widget.video_view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.oblarix.sdk.R
import com.oblarix.sdk.album.utils.videolist.visibility.items.ListItem
import cn.jzvd.JzvdStd

class AlbumVideoPlayer : JzvdStd, ListItem {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getLayoutId(): Int {
        return R.layout.tingle_album_cad_video_player
    }

    /**
     * As a list item, the active player plays and a deactivated one stops.
     */
    override fun setActive(newActiveView: View?, newActiveViewPosition: Int) {
        startVideoAfterPreloading()
    }

    override fun deactivate(currentView: View?, position: Int) {
        reset()
    }
}
