/*
 * Screen for sending an issue report: it takes a title from its arguments, collects text and
 * optional images through a MyIssueSendViewPanel, and submits them. Tapping the send control
 * uploads any images first, then posts the content and the joined media list to
 * "/serviceWorkOrderAdd". On success it reads info.work_id from the reply and replaces itself with
 * OnLineFragment, or calls onNotify and pops if that field can't be read. The mUpLoad view is
 * shown when sending starts and hidden on success, failure and cancel. onInitView must run before
 * onClick, since it binds every view field used there.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonParser
import com.oblarix.core.TinBaseFragment
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.utils.ToastView
import com.oblarix.core.widgets.abs_view_panel.ViewPanelProxy
import com.oblarix.core.widgets.abs_view_panel.ViewPanelRootView
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.OnLineFragment
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.view_poss.MyIssueSendViewPanel

class MyIssueSendFragment : TinBaseFragment(), View.OnClickListener, ViewPanelProxy {
    companion object {
        private const val TAG = "MyIssueSendFragment"
        private const val maxPicItem = 3
        /**
         * The title is stored under "mTitle", the key onInitView reads back.
         */
        fun newInstance(mTitle: String): MyIssueSendFragment {
            val bundle = Bundle().apply {
                putString("mTitle", mTitle)
            }
            return MyIssueSendFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Invoked only when a send succeeds but no work_id can be read from the reply, and cleared in
     * onDestroy.
     */
    var onNotify: (() -> Unit)? = null

    private var mInputEd: EditText? = null
    private var mTitle: String = ""
    private var mViewHolder: MyIssueSendViewPanel? = null

    override fun onDestroy() {
        super.onDestroy()
        onNotify = null
        // Detaching the fragment leaves the panel with no reference to this destroyed fragment.
        mViewHolder?.clear()
        mViewHolder?.attachFragment = null
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_my_issue_send_fragment
    }

    private var mIssuePicAre: ViewPanelRootView? = null
    private var mUpLoad: View? = null

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mUpLoad = view.findViewById(R.id.mUpLoad)
        // Falls back to an empty title when arguments or the key are absent.
        mTitle = arguments?.getString("mTitle", "") ?: ""
        view.findViewById<TextView>(R.id.mNavBack)?.text = mTitle
        mInputEd = view.findViewById(R.id.mInputEd)
        mInputEd?.filters = arrayOf(CharFilter.wnrCharFilter())
        mIssuePicAre = view.findViewById(R.id.mIssuePicAre)
        mIssuePicAre?.let {
            // The panel exists only if the picture area is in the layout; otherwise mViewHolder
            // stays null, the image count reads as 0 and the message is sent without media.
            mViewHolder = MyIssueSendViewPanel(_mActivity, it).apply { mIssuePicAre?.addViewHolder(this@MyIssueSendFragment, this) }
        }
        mViewHolder?.attachFragment = this
        intArrayOf(
                R.id.mNavBack,
                R.id.history_hand_over
        ).forEach { id ->
            view.findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
            R.id.history_hand_over -> {
                mUpLoad?.visibility = View.VISIBLE
                // With images, the message is posted only after uploadImg calls back with the
                // uploaded list.
                if ((mViewHolder?.getImgSize() ?: 0) > 0) mViewHolder?.uploadImg { list -> onUpLoadMsg(list) }
                else onUpLoadMsg(emptyList())
            }
        }
    }

    /**
     * Media are joined with ", ", so ["a","b"] becomes "a, b" and an empty list becomes "".
     */
    private fun onUpLoadMsg(list: List<String>) {
        val msg = mInputEd?.text?.toString() ?: ""
        HttpHelper.newInstance()
                .url("/serviceWorkOrderAdd")
                .addParam("content", msg)
                .addParam("media", list.joinToString())
                .postString { hCall ->
                    hCall.successRaw { json ->
                        ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.tingle_send_success))
                        mUpLoad?.visibility = View.GONE
                        try {
                            // Expects a reply like {"info":{"work_id":123}}, which gives "123"; a
                            // missing key or wrong type throws and falls to the catch.
                            JsonParser().parse(json)
                                    .asJsonObject["info"]
                                    .asJsonObject["work_id"]
                                    .asNumber
                                    .toString()
                                    .run {
                                        // startWithPop swaps this screen for the chat screen,
                                        // passing the work id as the second argument.
                                        startWithPop(OnLineFragment.newInstance(Tingle.getContext().getString(R.string.tingle_m_on_line_issue), this))
                                    }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            onNotify?.invoke()
                            pop()
                        }
                    }
                    hCall.failure {
                        // Failure shows the server's message after hiding the progress view.
                        mUpLoad?.visibility = View.GONE
                        ToastView.toastInfo(_mActivity, it.msg)
                    }
                    hCall.cancel {
                        // Cancel is reported with the no-network text.
                        mUpLoad?.visibility = View.GONE
                        ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.tingle_str_not_network))
                    }
                }
    }


}
