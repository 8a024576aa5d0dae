/*
 * Binds a plain text message sent by the user in the online chat list: the trimmed content becomes
 * the text, shown with time, read status and avatar from the item's mChatModel. The row registers
 * no clickable children. convert tags the bubble with the text, and onViewAttachedToWindow
 * measures the bubble again each time the row is attached.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.provider

import com.oblarix.core.almost.basic.JinBaseItemProvider
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.core.widgets.bubble.BubbleLayout
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgBean

/**
 * 用户消息
 * @see com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgBean
 */
class UserMsgProvider : JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>() {

    override fun getItemViewType(): Int {
        return UserMsgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_july_provider_user_msg
    }

    override fun convert(helper: TinsBaseViewHolder?, item: OnLineMsgBean) {

        val mChatModel: ChatListBean? = item.mChatModel

        mChatModel?.uiPos = helper?.layoutPosition ?: 0

        val content = mChatModel?.content ?: ""

        val title = content.trim()

        helper
            //消息文本的内容
            ?.setText(R.id.mTitle, title)

            //时间
            ?.setText(R.id.mTime, mChatModel?.dateStr)

            //已读、未读状态
            ?.setText(R.id.mReadingStatus, mChatModel?.isReadContent)

            //用户头像
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")

        (helper?.getView<BubbleLayout>(R.id.mBubbleLayout))
            ?.apply {
                // The tag is the provider name plus the trimmed text, so it changes whenever the
                // row is rebound to another message.
                tag = "UserMsgProvider $title"
            }

    }

    override fun onViewAttachedToWindow(holder: TinsBaseViewHolder) {
        super.onViewAttachedToWindow(holder)

        (holder.getView(R.id.mBubbleLayout) as BubbleLayout)
            .apply {
                // A spec of 0 means UNSPECIFIED mode with size 0, so the bubble reports the size
                // its content wants.
                measure(0, 0)
                //将参数设置为 0，通过第一次计算确定 measuredWidth & measuredHeight
            }

    }

}
