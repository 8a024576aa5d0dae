package com.oblarix.sdk.album.utils.videolist.widget.video_view

import android.content.Context
import android.util.AttributeSet
import com.oblarix.sdk.R
import cn.jzvd.JzvdStd

class AlbumVideoPlayer : JzvdStd {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Supplies the album's own player layout in place of the default one.
     */
    override fun getLayoutId(): Int {
        return R.layout.tingle_album_cad_video_player
    }
}
