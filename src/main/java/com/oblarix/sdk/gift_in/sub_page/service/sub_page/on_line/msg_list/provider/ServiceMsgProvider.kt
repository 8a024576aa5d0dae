/*
 * Binds a plain-text chat row that shows the trimmed message content, and copies that text to the
 * clipboard when it is tapped. convert also writes the row position into the model's uiPos and
 * tags the bubble with the provider name and the text. A tap on mTitle, the only registered child,
 * copies the trimmed content and shows a confirmation toast. onViewAttachedToWindow measures the
 * bubble each time a row is attached.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View

import com.oblarix.core.almost.basic.JinBaseItemProvider
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.core.utils.ToastView
import com.oblarix.core.widgets.bubble.BubbleLayout
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.ClipboardUtils
import com.oblarix.sdk.tingle.Tingle

class ServiceMsgProvider : JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>() {

    init {
        addChildClickViewIds(R.id.mTitle)
    }

    override fun convert(helper: TinsBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        mChatModel?.uiPos = helper?.layoutPosition ?: 0

        // Unlike the more-messages row, this row has no title fallback and always shows the
        // content; null becomes an empty string.
        val title = (mChatModel?.content ?: "").trim()
        helper?.setText(R.id.mTitle, title)
            ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")

        if (helper != null) {
            val mBubbleLayout = helper.getView<BubbleLayout>(R.id.mBubbleLayout)
            // For example, content "  Hi " gives the tag "ServiceMsgProvider Hi".
            mBubbleLayout?.tag = "ServiceMsgProvider $title"
        }

    }

    override fun getItemViewType(): Int {
        return ServiceMsgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_july_provider_service_msg_bean
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int,
    ) {
        super.onChildClick(helper, view, data, position)
        if (view.id == R.id.mTitle) {

            // Copy the message text to the clipboard
            val mChatModel = data.mChatModel
            // This repeats the trimming done in convert, so the copied text matches what is
            // displayed. Empty content still gets copied, and the toast still shows.
            val content = (mChatModel?.content ?: "").trim()
            ClipboardUtils.copyText(content)

            ToastView.toastInfo(
                Tingle.getContext(), Tingle.getContext().getString(R.string.tingle_july_copy)
            )

        }
    }

    override fun onViewAttachedToWindow(holder: TinsBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val mBubbleLayout = holder.getView<BubbleLayout>(R.id.mBubbleLayout)
        // Measures the bubble with UNSPECIFIED specs of size 0, so it takes its natural size on
        // attach.
        mBubbleLayout.measure(0, 0)
    }


}
