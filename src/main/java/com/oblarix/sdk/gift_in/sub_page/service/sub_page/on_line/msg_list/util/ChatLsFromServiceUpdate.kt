package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.util

import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.ChatListBeanLs

/**
 * Applies one poll's answer on the main thread: the read receipts, the new messages (those already
 * shown are skipped) and, when the work order's state changed, its new chat info.
 */
fun chatLsFromServiceUpdate(repo: DataRepository, readMap: LinkedHashMap<String, String>, ls: ChatListBeanLs) {
    val callback = repo.mRepositoryCallback ?: return
    if (readMap.isNotEmpty()) callback.refreshReadList(readMap)
    val newList = repo.addChatLs(ls.list)
    if (newList.isNotEmpty()) callback.chatListLooper(newList)
    val info = ls.info ?: return
    val old = repo.info
    if (old == null || old.state != info.state || old.serviceEndUp() != info.serviceEndUp()) {
        repo.info = info
        repo.mServiceWorkOrderChatInfo?.onSuccess()
    }
}
