/*
 * Binds an image message sent by the user in the online chat list and opens an image preview popup
 * when the image is tapped. convert fills time, read status, image and avatar from the item's
 * mChatModel, using the trimmed content as the image address, and onChildClick passes that same
 * trimmed content to ImgPreviewPop. R.id.mImg is registered in init so taps on it reach
 * onChildClick. Unlike the video rows, the preview still opens without an attached fragment, sized
 * from the screen instead.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.oblarix.core.almost.basic.JinBaseItemProvider
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgImgBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.oblarix.sdk.library.xpopup.XPopup

/**
 * 用户图片消息
 * @see com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgImgBean
 */
class UserMsgImgProvider : JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>() {

    init {
        addChildClickViewIds(R.id.mImg)
    }

    override fun getItemViewType(): Int {
        return UserMsgImgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_july_provider_user_msg_img
    }

    override fun convert(helper: TinsBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel: ChatListBean? = item.mChatModel
        //记录位置
        mChatModel?.uiPos = helper?.layoutPosition ?: 0

        helper
            //时间
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            //已读、未读状态
            ?.setText(R.id.mReadingStatus, mChatModel?.isReadContent)
            //图片
            ?.setImageNetUrlNor(R.id.mImg, (mChatModel?.content ?: "").trim())
            //头像
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")

    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mImg -> {

                // A second tap on the same view within the DebouncingUtils window is ignored, so a
                // double tap opens only one popup.
                if (DebouncingUtils.isValid(view)) {

                    val mChatModel: ChatListBean? = data.mChatModel

                    val mImgPop = ImgPreviewPop(context)

                    val content = mChatModel?.content ?: ""

                    mImgPop.imgUrl = content.trim()

                    //所在页面的宽度，取不到时用屏幕宽度的 70%
                    val fw = adapter?.attachFragment?.requireView()?.width
                        ?: (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                    // Height is the app screen height minus 40dp, e.g. 2340 px minus 120 px at
                    // density 3 gives 2220. The width above falls back to 70% of screen width
                    // (1080 gives 756) only when adapter or attachFragment is null, since
                    // requireView throws instead of returning null.
                    val fh = ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(40f)

                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(fw)
                        .maxHeight(fh)
                        .popupHeight(fh)
                        .asCustom(mImgPop)
                        .show()

                }

            }
            else -> {
            }
        }
    }

}
