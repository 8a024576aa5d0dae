/*
 * Shows a paged list of service questions loaded from "/serviceQuestionList", with a search box
 * and a header of earlier search picks. Each text change calls showPop, which swaps a fresh
 * IssueSearchPanel into mPanelView, or hides the content area when the box is empty. Picking a
 * search result records it in the header, opens IssueDetailFragment and empties the box, which
 * closes the panel again. Back presses close the topmost panel before leaving the fragment. The
 * title comes from the arguments that newInstance writes and onCreate reads.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.issue

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.oblarix.core.SimpleListTinFragment
import com.oblarix.core.api_helper.ClazzParse
import com.oblarix.core.api_helper.HttpHelper
import com.oblarix.core.api_helper.failure
import com.oblarix.core.api_helper.success
import com.oblarix.core.api_helper.successRaw
import com.oblarix.core.api_helper.cancel
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.core.utils.goneAlphaAnimation
import com.oblarix.core.utils.visibleAlphaAnimation
import com.oblarix.core.widgets.abs_view_panel.ViewPanelProxy
import com.oblarix.core.widgets.abs_view_panel.ViewPanelRootView
import com.oblarix.core.widgets.abs_view_panel.ViewPanelView
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.issue.bean.IssueBean
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.issue.bean.IssueBeanList
import com.chad.library.adapter.base.BaseQuickAdapter
import com.blankj.utilcode.util.DebouncingUtils
import com.oblarix.sdk.tingle.Tingle

class IssueFragment : SimpleListTinFragment<IssueBean>(), View.OnClickListener ,ViewPanelProxy{

    private var mHeader : IssueFragmentListHeaderView? = null
    private var mSearch : EditText? = null
    private var mTitle : String = ""

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addBagLayout(R.layout.tingle_cs_bg_layout)
        addFixedHeader(R.layout.tingle_issue_fragment_header)
        addFixedContent(R.layout.tingle_issue_fragment_content)
        // mTitle was already read from the arguments in onCreate, so the back button shows the
        // title passed to newInstance.
        headerFixed?.findViewById<TextView>(R.id.mNavBack)?.text = mTitle
        // showPop dereferences mPanelView with !!, so this lookup must succeed before the first
        // text change.
        mPanelView = mContent?.findViewById(R.id.mContainer)
        view?.findViewById<View>(R.id.mNavBack)?.setOnClickListener(this)
        mSearch = view?.findViewById(R.id.mSearchTv)
        mSearch?.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // This also fires for the setText("") made after a pick, and that call takes
                // showPop's empty branch, which closes the panel.
                showPop()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        mHeader = IssueFragmentListHeaderView(_mActivity)
        // Debouncing on the fragment's root view drops rapid repeat taps on history tags, and a
        // null tag opens nothing.
        mHeader!!.onItemClick = {
            if (DebouncingUtils.isValid(requireView()) && it != null){
                start(IssueDetailFragment.newInstance(it.question_id))
            }
        }
        mAdapter?.addHeaderView(mHeader!!)
    }

    private var mIssueSearchHolder : IssueSearchPanel? = null
    /**
     * The old panel is always removed first, so at most one panel is attached. For example, typing
     * "ab" after "a" discards the "a" panel and attaches a new one searching "ab".
     */
    private fun showPop(){
        mIssueSearchHolder?.removeFromParent()
        val mKeyword = (mSearch?.text ?: "").toString()
        if (mKeyword.isEmpty()){
            mContent?.goneAlphaAnimation()
            return
        }
        mContent?.visibleAlphaAnimation()
        // Pull-to-refresh stays off while a panel covers the list, and removeAllFromParent turns
        // it back to isAlwaysRefresh.
        mSwipeRefreshLayout?.isEnabled = false
        mIssueSearchHolder = IssueSearchPanel(_mActivity,mPanelView!!)
            .setSearchText(mKeyword)
            .setItemClickListener {
            //点击搜索后
                hideSoftInput()
                mHeader?.addTag(it)
                // The debounce key holds the question id, so the same question cannot open twice
                // within 2000 ms while a different id is not blocked. The list click in
                // onItemClick uses the same key.
                if (DebouncingUtils.isValid("IssueFragment-"+it?.question_id,2000L) && it != null){
                    //跳转到 问题详情页面
                    start(IssueDetailFragment.newInstance(it.question_id))
                }
                // Clearing the box fires afterTextChanged, and the empty keyword makes showPop
                // remove this panel.
                mSearch?.setText("")
                mContent?.goneAlphaAnimation()
            }
        mIssueSearchHolder?.addToParent(this)


    }

    private var mPanelView : ViewPanelRootView? = null

    override fun getItemLayout(): Int = R.layout.tingle_issue_fragment_list_item

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val mResult = mAdapter?.getItem(position)
        // This key matches the one in the search panel, so one question opened from either place
        // within 2 seconds starts only one detail page.
        if (DebouncingUtils.isValid("IssueFragment-"+mResult?.question_id,2000L)){
            start(IssueDetailFragment.newInstance(mResult?.question_id?:""))
        }
    }

    override fun onNetRequest() {
        // The current pageIndex is sent as the "page" parameter.
        HttpHelper.newInstance()
            .url("/serviceQuestionList")
            .addParam("page",pageIndex)
            .post(null, ClazzParse<IssueBeanList>(IssueBeanList::class.java)){ resultCall ->
                resultCall.successRaw { loadListData(null) }
                resultCall.success { response ->
                    loadListData(response.list)
                }
                // Failure and cancel both still call loadListData(null) before reporting, so every
                // outcome finishes the load. A cancel is shown as a no-network message.
                resultCall.failure {
                    loadListData(null)
                    onFailed(it.msg)
                }
                resultCall.cancel {
                    loadListData(null)
                    onFailed(Tingle.getContext().getString(R.string.tingle_str_not_network))
                }
            }
    }

    override fun convertItem(holder: TinsBaseViewHolder, item: IssueBean) {
        holder?.setText(R.id.mTitle, item.title)
            ?.setText(R.id.mDes, item.description)

    }

    override fun addToParent(proxy: ViewPanelProxy) {
        super.addToParent(proxy)
    }

    override fun addToParent(view: ViewPanelView) {
        super.addToParent(view)
    }

    override fun onReViews(){
        super.onReViews()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
    }

    override fun onBackPressedSupport(): Boolean {
        // When a panel view is attached, back closes its proxy and consumes the press. Only with
        // no panel does the fragment's own back handling run.
        if (mPanelView?.lastViewHolderContentView != null){
            mPanelView!!.lastViewHolderContentView!!.mCurrentProxy?.removeFromParent()
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // After the base removal, the last content view is also detached from mPanelView.
        if (mPanelView?.lastViewHolderContentView != null){
            mPanelView!!.removeView(mPanelView!!.lastViewHolderContentView)
        }
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        if (mPanelView?.lastViewHolderContentView != null){
            mPanelView!!.removeView(mPanelView!!.lastViewHolderContentView)
        }
        // This restores the refresh state that showPop turned off and hides the search content
        // area.
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
        mContent?.goneAlphaAnimation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument gives an empty title instead of null.
        mTitle = arguments?.getString(MEXTRA_TAG, "") ?:""
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.mNavBack -> pop()
        }
    }

    companion object{
        private val TAG = "IssueFragment"
        private const val MEXTRA_TAG = "mTitle"
        /**
         * The title is stored under the "mTitle" key, which onCreate reads back.
         */
        fun newInstance(mTitle:String) : IssueFragment{
            val bundle = Bundle()
            bundle.putString(MEXTRA_TAG,mTitle)
            val mResult = IssueFragment()
            mResult.arguments = bundle
            return mResult
        }
    }

}
