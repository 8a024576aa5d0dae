/*
 * Binds a customer-service chat row that shows a title, sender nick, time, description and avatar,
 * and opens a more-messages popup when the bubble or the pop text is tapped. convert reads
 * everything from the item's mChatModel and writes the row's layout position back into it as
 * uiPos. onChildClick handles clicks only for the two view ids registered in init, and passes the
 * model's questionId to a ServiceMoreMsgPop. The popup is sized from the attached fragment's view,
 * or from the screen when the adapter or fragment is null.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.provider

import android.util.Log
import android.view.View

import com.oblarix.core.almost.basic.JinBaseItemProvider
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.core.widgets.bubble.BubbleLayout
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMoreMsgBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.pop.ServiceMoreMsgPop
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.oblarix.sdk.library.xpopup.XPopup

class ServiceMoreMsgProvider : JinBaseItemProvider<OnLineMsgBean, TinsBaseViewHolder>() {

    companion object {
        private const val TAG = "ServiceMoreMsgProvider"
    }

    init {
        // Only these ids reach onChildClick, so a new clickable child must be added here as well
        // as to the check there.
        addChildClickViewIds(R.id.mPopTv, R.id.mBubbleLayout)
    }

    override fun convert(helper: TinsBaseViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel
        // The position is stored on the model itself, and a null holder stores 0.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0

        // An empty title falls back to the trimmed message content
        val title = if (mChatModel?.title?.isEmpty() == true){
            mChatModel?.content?.trim()
        }else{
            mChatModel?.title
        }
        helper?.setText(R.id.mTitle, title)
            ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setText(R.id.mDes, mChatModel?.description)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")

        if (helper != null) {
            val mBubbleLayout = helper.getView<BubbleLayout>(R.id.mBubbleLayout)
            // For example, a title of "Hello" gives the tag "ServiceMoreMsgProvider Hello".
            mBubbleLayout?.tag = "$TAG $title"
        }

    }

    override fun getItemViewType(): Int {
        return ServiceMoreMsgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_july_provider_service_more_msg_bean
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int,
    ) {
        super.onChildClick(helper, view, data, position)
        if (view.id == R.id.mBubbleLayout || view.id==R.id.mPopTv) {

            Log.d(TAG, "onChildClick: ")
            // Repeated taps on the same view inside the debounce window are ignored, so one burst
            // opens one popup.
            if (DebouncingUtils.isValid(view)) {

                val mChatModel = data.mChatModel

                val serviceMoreMsgPop = ServiceMoreMsgPop(context)
                // Only a null adapter or attachFragment selects the fallback; requireView throws
                // if the fragment has no view. On a 1080-pixel-wide screen the fallback is (1080 *
                // 0.7).toInt() = 756.
                val maxWidth = adapter?.attachFragment?.requireView()?.width
                    ?: (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                val maxHeight =adapter?.attachFragment?.requireView()?.height
                    ?: ScreenUtils.getAppScreenHeight()

                // A null model or questionId becomes an empty string rather than null.
                serviceMoreMsgPop.questionId = mChatModel?.questionId?:""
                XPopup.Builder(context)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .maxWidth(maxWidth)
                    .maxHeight(maxHeight - SizeUtils.dp2px(42f))
                    .asCustom(serviceMoreMsgPop)
                    .show()
            }
        }
    }

    override fun onViewAttachedToWindow(holder: TinsBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val mBubbleLayout = holder.getView<BubbleLayout>(R.id.mBubbleLayout)
        // A measure spec of 0 means UNSPECIFIED with size 0, so the bubble measures at its own
        // natural size when the row is attached.
        mBubbleLayout.measure(0, 0)
    }
}
