/*
 * Row type 8, unique among the eight rows; OnLineMsgBean.onCreate picks it for service messages of
 * CONTENT_MORE.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean

import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.ChatListBean

/**
 * 猜您想问
 */
class ServiceMoreMsgBean(mChatModel: ChatListBean? = null) : OnLineMsgBean(onItemType(), mChatModel) {
    companion object {
        fun onItemType() = 8
    }
}
