/*
 * Shows one service question's detail and lets the user rate it helpful or not. The question id
 * comes in through the arguments bundle set by newInstance and is read in onCreate. onViewCreated
 * binds views and shows the loading state, and onLazyInitView wires the clicks and starts the
 * fetch. getInfo posts the id and parseData fills the title, HTML body and vote buttons; a vote
 * sent by submit is followed by another getInfo, so the buttons show the state the server returns.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.issue

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.oblarix.core.TinBaseFragment
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.utils.ToastView
import com.oblarix.core.widgets.htmltextview.HtmlFormatter
import com.oblarix.core.widgets.htmltextview.HtmlFormatterBuilder
import com.oblarix.core.widgets.htmltextview.HtmlHttpImageGetter
import com.oblarix.core.widgets.statelayout.StateLayout
import com.oblarix.sdk.R
import com.oblarix.sdk.tingle.Tingle
import org.json.JSONObject

class IssueDetailFragment : TinBaseFragment(), View.OnClickListener {
    private var mZone: View? = null
    private var mNoHelpful: FrameLayout? = null
    private var mHelpful: FrameLayout? = null
    private var mLoading: StateLayout? = null
    private var mDes: TextView? = null
    private var mTitle: TextView? = null

    /**
     * Stays empty when no "questionId" argument is given, and is then sent as an empty parameter.
     */
    private var questionId = ""
    override fun getLayoutId(): Int {
        return R.layout.tingle_july_issue_detail_fragment
    }

    /**
     * The tags sent here match the "types" values parseData reads back: "1" for helpful, "2" for
     * not helpful.
     */
    override fun onClick(v: View?) {
        val i = v?.id
        if (i == R.id.mNavBack) {
            pop()
        } else if (i == R.id.main_helpful) {
            submit("1")
        } else if (i == R.id.mNoHelpful) {
            submit("2")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        questionId = arguments?.getString("questionId", "") ?: ""
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Takes ids from views bound in onViewCreated, so it relies on that having run first; a
        // view that is still null contributes id 0.
        intArrayOf(
            R.id.mNavBack,
            mHelpful?.id ?: 0, mNoHelpful?.id ?: 0
        ).forEach {
            getView()?.findViewById<View>(it)?.setOnClickListener(this)
        }
        // Retrying from the error state repeats the same request with the same question id.
        mLoading?.mRetryAction = {
            getInfo()
        }
        getInfo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mZone = view.findViewById(R.id.main_zone)
        mNoHelpful = view.findViewById(R.id.mNoHelpful)
        mHelpful = view.findViewById(R.id.main_helpful)
        mLoading = view.findViewById(R.id.mLoading)
        mDes = view.findViewById(R.id.mDesTv)
        mTitle = view.findViewById(R.id.mTitleTv)
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()
    }


    private fun getInfo() {
        mLoading?.showLoading()
        HttpHelper.newInstance()
            .url("/serviceQuestionInfo")
            .addParam("question_id", questionId)
            .postString { r ->
                r.successRaw {
                    // A parse failure, such as a response without an "info" object, lands in the
                    // catch and shows a fixed error text instead of partial content.
                    try {
                        parseData(it)
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.errorTextEx = "数据异常"
                        mLoading?.showError()
                    }
                }
                r.failure { it ->
                    mLoading?.errorTextEx = it.msg
                    mLoading?.showError()
                }
                // A cancelled request is reported to the user as a network problem.
                r.cancel {
                    mLoading?.errorTextEx = Tingle.getContext().getString(R.string.tingle_str_not_network)
                    mLoading?.showError()
                }
            }
    }

    private fun parseData(response: String) {
        // optString returns "" for missing keys, so an absent title, content or types does not
        // throw; only a missing "info" object does.
        val infoJson = JSONObject(response).getJSONObject("info")
        mTitle?.text = infoJson.optString("title")
        val content = infoJson.optString("content")
        mDes?.text = HtmlFormatter.formatHtml(
            HtmlFormatterBuilder()
                .setHtml(content)
                .setImageGetter(HtmlHttpImageGetter(mDes, true))
        )
        // "1" = marked helpful, "2" = marked not helpful; either way voting is locked
        val types = infoJson.optString("types")
        // Any other value, including "", leaves both buttons visible and clickable. For "1", the
        // not-helpful button and the zone are hidden and the helpful button stays shown as
        // selected but can no longer be clicked.
        if (types == "1") {
            mNoHelpful?.visibility = View.GONE
            mNoHelpful?.isClickable = false
            mHelpful?.isClickable = false
            mHelpful?.isSelected = true
            mZone?.visibility = View.GONE
        } else if (types == "2") {
            mHelpful?.visibility = View.GONE
            mNoHelpful?.isClickable = false
            mHelpful?.isClickable = false
            mNoHelpful?.isSelected = true
            mZone?.visibility = View.GONE
        }
    }

    companion object {

        fun newInstance(questionId: String): IssueDetailFragment {
            val args = Bundle()
            // This key must match the one read in onCreate, or questionId stays empty.
            args.putString("questionId", questionId)
            val fragment = IssueDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun submit(tag: String) {
        HttpHelper.newInstance()
            .url("/serviceQuestionInfoOperate")
            .addParam("question_id", questionId).addParam("types", tag)
            .postString(requireContext()) { r ->
                r.successRaw {
                    // Reloading lets parseData lock the buttons from the vote the server now
                    // reports.
                    getInfo()
                }
                r.failure {
                    // A failed vote only shows a toast and leaves the buttons unchanged, so the
                    // user can try again.
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                r.cancel {
                    ToastView.toastInfo(_mActivity, Tingle.getContext().getString(R.string.tingle_str_not_network))
                }
            }
    }
}
