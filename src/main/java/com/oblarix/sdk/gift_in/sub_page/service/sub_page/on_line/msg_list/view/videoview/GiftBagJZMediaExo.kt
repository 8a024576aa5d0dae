package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.view.videoview

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

/**
 * The chat video player's media engine: jzvd's MediaPlayer-based JZMediaSystem.
 */
class GiftBagJZMediaExo(jzvd: Jzvd) : JZMediaSystem(jzvd)
