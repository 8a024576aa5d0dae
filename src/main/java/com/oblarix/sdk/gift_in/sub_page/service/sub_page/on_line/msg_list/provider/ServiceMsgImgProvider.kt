/*
 * Binds an image chat row and opens a full-height preview when the image is tapped. convert loads
 * the trimmed message content as the image URL and writes the row position into uiPos.
 * onChildClick reads that same trimmed content for ImgPreviewPop, so the thumbnail and the preview
 * always use the same URL. The preview width follows the attached fragment's view, and the height
 * follows the screen alone.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View

import com.oblarix.core.almost.basic.JinBaseItemProvider
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgImgBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.oblarix.sdk.library.xpopup.XPopup

class ServiceMsgImgProvider : JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>() {

    init {
        // Registers mImg as the only child that reaches onChildClick.
        addChildClickViewIds(R.id.mImg)
    }

    override fun convert(helper: TinsBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        helper?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrlNor(R.id.mImg, (mChatModel?.content ?:"").trim())
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
    }

    override fun getItemViewType(): Int {
        return ServiceMsgImgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_july_provider_service_img_msg_bean
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int,
    ) {
        super.onChildClick(helper, view, data, position)
        if (view.id == R.id.mImg) {
            if (DebouncingUtils.isValid(view)) {

                val mChatModel = data.mChatModel

                val mImgPop = ImgPreviewPop(context)
                // The URL is set before the popup is shown, so the preview has it when it opens.
                mImgPop.imgUrl = (mChatModel?.content ?:"").trim()

                // Only a null adapter or fragment selects 70% of the screen width; requireView
                // throws if the fragment has no view.
                val maxWidth = adapter?.attachFragment?.requireView()?.width
                    ?: (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                // Unlike the width, the height ignores the fragment. For example, a 2340-pixel
                // screen minus 40dp at 3x density (120px) gives 2220.
                val maxHeight = ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(40f)

                XPopup.Builder(context)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .maxWidth(maxWidth)
                    .maxHeight(maxHeight)
                    .popupHeight(maxHeight)
                    .asCustom(mImgPop)
                    .show()
            }
        }
    }
}
