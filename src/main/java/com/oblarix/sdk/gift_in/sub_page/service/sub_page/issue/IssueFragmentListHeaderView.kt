/*
 * Header view that shows a user's earlier search picks as tags in a flow layout, stored as JSON in
 * ACache under a key built from TAG and the user id. The init block loads the saved list, then
 * hides the section when it is empty. hashSet holds each bean's toString so that addTag skips
 * repeats. New tags go to the front, the clear button wipes both memory and storage, and the
 * current list is written back when the view detaches. Tapping a tag passes its bean to
 * onItemClick.
 */
package com.oblarix.sdk.gift_in.sub_page.service.sub_page.issue

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.oblarix.core.buffered.ACache
import com.oblarix.core.data_clzz.AuthInfo
import com.oblarix.core.widgets.xview.XFlowLayout
import com.oblarix.core.widgets.xview.adapter.CommAdapter
import com.oblarix.core.widgets.xview.adapter.XQuickViewHolder
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.issue.bean.IssueSearchBean
import com.blankj.utilcode.util.GsonUtils
import ikidou.reflect.TypeBuilder

class IssueFragmentListHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle : Int = 0
) : LinearLayout(context,attrs,defStyle), View.OnClickListener {

    private var mContent : View
    private var mRecyclerView : XFlowLayout
    private var mAdapter : CommAdapter<IssueSearchBean>
    private val hashSet = HashSet<String>()

    init {
        inflate(context,R.layout.tingle_issue_fragment_list_header_view,this)
        mContent = findViewById(R.id.mContent)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mAdapter = object : CommAdapter<IssueSearchBean>(context,R.layout.tingle_issue_fragment_list_header_view_item){
            override fun convert(holder: XQuickViewHolder?, item: IssueSearchBean?, position: Int) {
                holder?.setText(R.id.mTextView,item?.title)
                    ?.setOnClickListener {
                        onItemClick?.invoke(item)
                    }
            }

        }
        mRecyclerView.adapter = mAdapter
        // Any exception during loading, such as the !! on a null parse result, is printed and
        // ignored. The list then stays empty and the next check hides the section.
        try {
            getFromHistory()
        }catch (e:Exception){e.printStackTrace()}
        if (mAdapter.data.size<=0){
            mContent.visibility = View.GONE
        }
        findViewById<View>(R.id.mClear).setOnClickListener(this)
    }

    private fun getFromHistory(){
        val mJson = ACache.get().getAsString(saveTag())
        // TypeBuilder builds the generic List<IssueSearchBean> type so Gson can parse the element
        // type.
        val history : List<IssueSearchBean>? = GsonUtils.fromJson(mJson,TypeBuilder.newInstance(List::class.java).beginSubType(IssueSearchBean::class.java).endSubType().build())
        mAdapter.replaceAll(history)
        history!!.forEach {
            // The dedupe set is seeded from the loaded entries, so a later addTag of a matching
            // bean is rejected.
            hashSet.add(it.toString())
        }
    }

    private fun onSave(){
        ACache.get().put(saveTag(),GsonUtils.toJson(mAdapter.data))
    }


    /**
     * The key is per user. For example, user id 42 gives "IssueFragmentListHeader-42".
     */
    private fun saveTag() : String = TAG+"-"+AuthInfo.getUserid()

    fun addTag(mBean:IssueSearchBean?){
        // HashSet.add returns false when the key is already present, so a repeated pick is ignored
        // and keeps its old position.
        if (mBean == null || !hashSet.add(mBean.toString())){
            return
        }
        if (mAdapter.data.size > 0){
            // With existing tags the newest goes first, and an empty list takes a plain add.
            mAdapter.addFirst(mBean)
        }else{
            mAdapter.add(mBean)
        }
        mContent.visibility = View.VISIBLE
    }


    override fun onClick(v: View?) {
        if (v?.id == R.id.mClear){
            // The stored history is overwritten with an empty string rather than removed.
            ACache.get().put(saveTag(),"")
            hashSet.clear()
            mAdapter.clear()
            mContent.visibility = View.GONE
        }
    }
  override fun onDetachedFromWindow() {
      super.onDetachedFromWindow()
      // History is only persisted here, so tags added or cleared while attached are saved when the
      // view leaves the window.
      onSave()
  }

    /**
     * The owner sets this callback. It receives the tapped tag's bean, which may be null.
     */
    var onItemClick:((IssueSearchBean?)->Unit)? = null


    companion object{
        private val TAG = "IssueFragmentListHeader"
    }

}
