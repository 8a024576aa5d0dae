/*
 * Row type 4, unique among the rows; OnLineMsgBean.onCreate picks it for service messages of
 * CONTENT_TEXT.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean

import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.ChatListBean

/**
 * 客服消息
 */
class ServiceMsgBean(mChatModel: ChatListBean? = null) : OnLineMsgBean(onItemType(), mChatModel) {
    companion object {
        fun onItemType() = 4
    }
}
