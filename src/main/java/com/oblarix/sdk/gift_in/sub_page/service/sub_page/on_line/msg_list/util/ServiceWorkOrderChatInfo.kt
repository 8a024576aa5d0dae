package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.util

/**
 * Outcome of loading the work order's chat info.
 */
interface ServiceWorkOrderChatInfo {
    fun onSuccess()
    fun onError(msg: String)
}
