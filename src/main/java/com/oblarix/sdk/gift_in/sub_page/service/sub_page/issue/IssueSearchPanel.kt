/*
 * Runs one keyword search against the FAQ questions and lists the titles found in a panel over the
 * list; a tap passes the chosen question to the listener. The answer may arrive before or after
 * initView builds the views. So onResult only stores the list and the hint, and showResult draws
 * them once both the views and a result exist. Every outcome ends as a list plus an optional hint,
 * and a failure gives an empty list whose empty text shows the message.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.issue

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.jin_equips.TinsApi
import com.oblarix.core.recycler_adapter.TinsBaseQuickAdapter
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.core.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.issue.bean.IssueBeanList
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.issue.bean.IssueSearchBean
import com.oblarix.sdk.tingle.Tingle

/**
 * The questions that match the typed keyword, over the FAQ list; a tap hands the question to the
 * item click listener.
 */
class IssueSearchPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView) {

    private var mAdapter: TinsBaseQuickAdapter<IssueSearchBean>? = null
    private var mEmpty: TextView? = null
    private var mResult: List<IssueSearchBean>? = null
    private var mHint: String? = null
    private var mItemClickListener: ((IssueSearchBean?) -> Unit)? = null

    /**
     * Searches /serviceQuestionSearch for the keyword; the answer fills the list when it comes.
     */
    fun setSearchText(mKeyword: String): IssueSearchPanel {
        // Returns at once; the panel is filled later from the callback.
        HttpHelper.newInstance()
            .url(TinsApi.SERVICE_QUESTION_SEARCH)
            .addParam("keyword", mKeyword)
            .post(null, ClazzParse<IssueBeanList>(IssueBeanList::class.java)) { r ->
                r.success { response ->
                    onResult(response.list?.map { IssueSearchBean(it.question_id, it.title) }, null)
                }
                // A success that arrives as raw text rather than parsed shows an empty list with
                // the default empty text.
                r.successRaw { onResult(null, null) }
                // Failure and cancellation both give an empty list, so the empty text appears with
                // the server's message or the no-network text.
                r.failure { onResult(null, it.msg) }
                r.cancel { onResult(null, Tingle.getContext().getString(R.string.tingle_str_not_network)) }
            }
        return this
    }

    fun setItemClickListener(mItemClickListener: (IssueSearchBean?) -> Unit): IssueSearchPanel {
        this.mItemClickListener = mItemClickListener
        return this
    }

    private fun onResult(ls: List<IssueSearchBean>?, hint: String?) {
        mResult = ls ?: emptyList()
        mHint = hint
        showResult()
    }

    private fun showResult() {
        // Before the first answer there is nothing to draw, so the views keep their layout state.
        val ls = mResult ?: return
        mAdapter?.setList(ls)
        // Without a hint, the plain no-match text is used. It is visible only when the list is
        // empty.
        mEmpty?.text = mHint ?: Tingle.getContext().getString(R.string.tingle_issue_search_empty)
        mEmpty?.visibility = if (ls.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun getLayoutId() = R.layout.tingle_issue_search_pop

    override fun initView() {
        mEmpty = mContentView?.findViewById(R.id.empty_text)
        val mList = mContentView?.findViewById<RecyclerView>(R.id.mRecyclerView)
        mList?.layoutManager = LinearLayoutManager(mContext)
        mAdapter = object : TinsBaseQuickAdapter<IssueSearchBean>(R.layout.tingle_issue_search_pop_list_item) {
            override fun convert(helper: TinsBaseViewHolder, item: IssueSearchBean) {
                helper.setText(R.id.mTitle, item.title)
            }
        }
        // The item is looked up at tap time, and a position with no item passes null.
        mAdapter?.setOnItemClickListener { _, _, position ->
            mItemClickListener?.invoke(mAdapter?.getItemOrNull(position))
        }
        mList?.adapter = mAdapter
        // Draws a result that arrived before the views existed.
        showResult()
    }
}
