/*
 * Binds a customer-service video message in the online chat list and opens a full-height video
 * popup when its cover is tapped. convert fills the service nickname, time, cover and avatar from
 * the item's mChatModel, using the trimmed content as the cover address. onChildClick reads the
 * same model again and gives VideoViewPop the trimmed content as cover and the trimmed video field
 * as playback path. Taps reach onChildClick only because init registers R.id.mVideo.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.oblarix.core.TinBaseFragment
import com.oblarix.core.almost.basic.JinBaseItemProvider
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgVideoBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.oblarix.sdk.library.xpopup.XPopup

/**
 * 客服视频消息
 * @see com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgVideoBean
 */
class ServiceMsgVideoProvider : JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>() {

    init {
        addChildClickViewIds(R.id.mVideo)
    }

    override fun getItemViewType(): Int {
        return ServiceMsgVideoBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_july_provider_service_video_bean
    }

    override fun convert(helper: TinsBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel

        // Stores the row's current layout position on the model, or 0 when no holder is passed.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0

        val content = mChatModel?.content ?: ""
        val coverUrl = content.trim()

        helper
            ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            //时间
            ?.setText(R.id.mTime, mChatModel?.dateStr)

            //小视频画面
            ?.setImageNetUrlNor(R.id.mVideo, coverUrl)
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

                // DebouncingUtils rejects a repeated tap on the same view within its window, and
                // without an attached fragment there is no width to size the popup, so either case
                // drops the tap.
                if (DebouncingUtils.isValid(view)
                    && attachFragment != null
                ) {

                    // requireView throws if the fragment's view has not been created or is already
                    // destroyed.
                    val fragView: View = attachFragment.requireView()

                    val fw = fragView.width
                    val h = ScreenUtils.getAppScreenHeight()

                    val mVideoPop = VideoViewPop(context)

                    val mChatModel = data.mChatModel

                    mVideoPop.mVideoCoverPath =
                        (mChatModel?.content ?: "").trim()

                    mVideoPop.mVideoPath = mChatModel?.video
                        ?.trim() ?: ""

                    // Width is capped at the fragment's width, e.g. 1080 px, while height is both
                    // capped and fixed at the app screen height, with status and navigation bars
                    // off.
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
