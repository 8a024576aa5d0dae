/*
 * Swaps in its own layout resource for a JzvdStd video player, leaving playback to the base class;
 * the one-argument constructor delegates to the two-argument one.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.view.videoview

import android.content.Context
import android.util.AttributeSet

import com.oblarix.sdk.R
import cn.jzvd.JzvdStd

class GiftBagVideoPlayer : JzvdStd {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun getLayoutId(): Int {
        return R.layout.tingle_gift_bag_video_player
    }
}
