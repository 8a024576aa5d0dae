package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean

import com.google.gson.annotations.SerializedName
import com.oblarix.core.almost.JinNewMultiItemEntity
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.ChatListBean

/**
 * A chat row: the message and the row type that picks its provider. Each subclass is one row type;
 * the cache stores rows as JSON and reads them back by "itemType".
 */
abstract class OnLineMsgBean(
    @SerializedName("itemType") override val itemType: Int,
    @SerializedName("mChatModel") var mChatModel: ChatListBean?
) : JinNewMultiItemEntity {

    companion object {

        /**
         * The row for a message, by sender and content type; null for a type no row shows.
         */
        fun onCreate(chat: ChatListBean): OnLineMsgBean? {
            return if (chat.isOnUserId) {
                when (chat.contenttype) {
                    ChatListBean.CONTENT_TEXT -> UserMsgBean(chat)
                    ChatListBean.CONTENT_IMG -> UserMsgImgBean(chat)
                    ChatListBean.CONTENT_VIDEO -> UserVideoBean(chat)
                    else -> null
                }
            } else {
                when (chat.contenttype) {
                    ChatListBean.CONTENT_TEXT -> ServiceMsgBean(chat)
                    ChatListBean.CONTENT_IMG -> ServiceMsgImgBean(chat)
                    ChatListBean.CONTENT_VIDEO -> ServiceMsgVideoBean(chat)
                    ChatListBean.CONTENT_EMJ -> ServiceMsgEmjBean(chat)
                    ChatListBean.CONTENT_MORE -> ServiceMoreMsgBean(chat)
                    else -> null
                }
            }
        }

        /**
         * One empty row of each type.
         */
        fun modelList(): List<OnLineMsgBean> = listOf(
            UserMsgBean(), UserMsgImgBean(), UserVideoBean(),
            ServiceMsgBean(), ServiceMsgImgBean(), ServiceMsgVideoBean(),
            ServiceMsgEmjBean(), ServiceMoreMsgBean()
        )
    }
}
