/*
 * Binds a video message sent by the user in the online chat list and opens a full-height video
 * popup when its cover is tapped. convert fills time, read status, cover and avatar from the
 * item's mChatModel, taking the trimmed content as the cover address. onChildClick reads the same
 * model again, giving VideoViewPop the trimmed content as cover path and the trimmed video field
 * as playback path, or an empty string when either is missing. Registering R.id.mVideo in init
 * routes taps on the cover to onChildClick.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.oblarix.core.TinBaseFragment
import com.oblarix.core.almost.basic.JinBaseItemProvider
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.UserVideoBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.oblarix.sdk.library.xpopup.XPopup

/**
 * 用户视频消息
 * @see com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.UserVideoBean
 */
class UserMsgVideoProvider : JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>() {

    init {
        addChildClickViewIds(R.id.mVideo)
    }

    override fun getItemViewType(): Int {
        return UserVideoBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_july_provider_user_video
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
            ?.setImageNetUrlNor(R.id.mVideo, (mChatModel?.content ?: "").trim())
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
            R.id.mVideo -> {
                val attachFragment: TinBaseFragment? = adapter?.attachFragment

                // The popup opens only for a tap that passes the debounce check while the adapter
                // has an attached fragment; otherwise nothing happens.
                if (DebouncingUtils.isValid(view)
                    && attachFragment != null
                ) {

                    // requireView throws if the fragment currently has no view.
                    val fragView: View = attachFragment.requireView()

                    val fw = fragView.width
                    val h = ScreenUtils.getAppScreenHeight()

                    val mVideoPop = VideoViewPop(context)

                    val mChatModel = data.mChatModel

                    mVideoPop.mVideoCoverPath =
                        (mChatModel?.content ?: "").trim()

                    mVideoPop.mVideoPath = mChatModel?.video
                        ?.trim() ?: ""

                    // Width is capped at the fragment view's width, e.g. 1080 px, and height is
                    // both capped and fixed at the app screen height, with status and navigation
                    // bars off.
                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(fw)
                        .maxHeight(h)
                        .popupHeight(h)
                        .asCustom(mVideoPop)
                        .show()
                }

            }
            else -> {
            }
        }
    }

}
