package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.util

/**
 * Receives the empty height below the last message of the list.
 */
interface UnfilledHeight {
    fun setUnfilledHeight(newUnfilledHeight: Int)
}
