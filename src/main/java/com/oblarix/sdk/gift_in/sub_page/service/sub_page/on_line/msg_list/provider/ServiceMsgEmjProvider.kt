/*
 * Binds an emoji chat row: the trimmed message content is loaded as an image URL into mEmj, next
 * to the sender nick, time and avatar. It also writes the row position into the model's uiPos. No
 * child clicks are registered, so taps on this row trigger nothing here.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.provider

import com.oblarix.core.almost.basic.JinBaseItemProvider
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgEmjBean

class ServiceMsgEmjProvider : JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>() {
    override fun convert(helper: TinsBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        // A null model or content gives an empty URL, and trim strips whitespace around the link
        // before it is loaded.
        val content = mChatModel?.content ?:""
        helper?.setImageNetUrl(R.id.mEmj,content.trim())
            ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")

    }

    override fun getItemViewType(): Int {
        return ServiceMsgEmjBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_july_provider_service_emj_msg_bean
    }
}
