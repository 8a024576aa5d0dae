package com.oblarix.sdk.album.utils

import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd

/**
 * The album players' media engine: jzvd's MediaPlayer-based JZMediaSystem.
 */
class JZMediaExo(jzvd: Jzvd) : JZMediaSystem(jzvd)
