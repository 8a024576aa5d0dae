/*
 * Shows a paged list of system messages. onNetRequest posts the current page index to the
 * message-list endpoint. Each outcome either passes items to the base list through loadListData or
 * switches the loading view to an error state. Each item binds avatar, title, date and content
 * into the item layout. The empty view gets different tip text for a failed load and for an empty
 * result. onInitView adds a fixed header whose toolbar click pops the fragment.
 */
package com.oblarix.sdk.gift_in.sub_page.profile.sys_msg

import android.os.Bundle
import android.widget.TextView
import com.oblarix.core.SimpleListTinFragment
import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.sdk.R
import com.oblarix.sdk.tingle.Tingle

class SysMsgFragment : SimpleListTinFragment<SysMsgBean>() {
    companion object {

        fun newInstance(): SysMsgFragment {
            val args = Bundle()
            val fragment = SysMsgFragment()
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Ignores the passed message and always shows the fixed no-network tip in the empty view.
     */
    override fun preFailedView(str: String?) {
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)?.apply {
            text = Tingle.getContext().getText(R.string.tingle_str_not_network)
        }
    }

    override fun preEmptyView() {
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)?.apply {
            text = Tingle.getContext().getText(R.string.tingle_july_no_msg)
        }
    }

    override fun getListEmptyView() = R.layout.tingle_sys_msg_fragment_empty_view

    override fun getItemLayout() = R.layout.tingle_sys_msg_fragment_item

    override fun convertItem(holder: TinsBaseViewHolder, item: SysMsgBean) {
        holder?.setImageNetUrl(R.id.mAvatar, item.getAvatarImages())
            ?.setText(R.id.mTitle, item.getTitle())
            ?.setText(R.id.mDate, item.getDate())
            ?.setText(R.id.mDes, item.getContent())
    }


    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addFixedHeader(R.layout.tingle_sys_msg_fragment_header)
        addBagLayout(R.layout.tingle_cs_bg_layout)
        headerFixed?.findViewById<TextView>(R.id.mToolbar)?.setOnClickListener { pop() }
    }

    override fun onNetRequest() {
        // pageIndex comes from the base list and is sent as the page parameter, so each request
        // asks for one page.
        HttpHelper.newInstance().url("/systemMessageList")
            .addParam("page", pageIndex)
            .post(mClazz = ClazzParse(SysMsgBeanFrame::class.java)) { resultCall ->
                // raw success without a parsed body
                resultCall.successRaw {
                    mLoading?.showContent()
                    loadListData(emptyList())
                }
                //success
                resultCall.success { response: SysMsgBeanFrame ->
                    mLoading?.showContent()
                    loadListData(response.list)
                }
                //failed
                resultCall.failure {
                    // Uses the message carried by the failure for the error view. The cancel
                    // branch below uses the fixed no-network text instead.
                    mLoading?.setMErrorText(it.msg)
                    mLoading?.showError()
                }
                // cancel
                resultCall.cancel {
                    mLoading?.setMErrorText(Tingle.getContext().getString(R.string.tingle_str_not_network))
                    mLoading?.showError()

                }
            }
    }

}
