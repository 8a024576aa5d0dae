/*
 * Horizontal thumbnail strip for a preview screen. It keeps the files passed to addData in
 * mCheckItem and shows them through the adapter data mData. currentIndex marks the current
 * thumbnail, and each setter clamps it into mCheckItem's range, falling back to 0. A row click
 * moves the mark, scrolls to it, redraws the list and reports the file through mListItemClick. The
 * host uses setCurrentIndexCheck to move the mark and set a file's checked flag, and
 * notifyItemChanged to swap in a file at the current position. setCurrentIndex must be called
 * before the view is created for the first scroll to use it.
 */
package com.oblarix.sdk.album.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.oblarix.core.SimpleListTinFragment
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.sdk.R
import com.oblarix.sdk.album.bean.AlbumFile
import com.oblarix.sdk.album.utils.setImageLocalUrl
import com.oblarix.sdk.album.utils.setVideoLocalUrl
import com.chad.library.adapter.base.BaseQuickAdapter

import android.graphics.drawable.ColorDrawable

/**
 * @Description:    预览底部list
 */
class AlbumPreviewFooter : SimpleListTinFragment<AlbumFile>() {

    companion object {
        fun newInstance(): AlbumPreviewFooter {
            val args = Bundle()
            val fragment = AlbumPreviewFooter()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * mData takes the whole of mCheckItem after the append, not only newData: starting from empty
     * lists, addData([a, b]) leaves both lists as [a, b].
     */
    fun addData(newData: List<AlbumFile>) {
        mCheckItem.addAll(newData)
        mData.addAll(mCheckItem)
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        val mDividerItemDecoration = DividerItemDecoration(
                _mActivity,
                DividerItemDecoration.HORIZONTAL
        )
        // setDrawable rejects a null drawable, so a missing resource falls back to an empty
        // ColorDrawable.
        val dividerDrawable =
                ContextCompat.getDrawable(_mActivity, R.drawable.tingle_album_preview_list_shap)
                        ?: ColorDrawable()
        mDividerItemDecoration.setDrawable(dividerDrawable)
        return mDividerItemDecoration
    }

    private var currentIndex: Int = 0
    override fun convertItem(helper: TinsBaseViewHolder, item: AlbumFile) {
        // Images show the edited file when editorPath is non-empty and the original path
        // otherwise; videos show prePath instead.
        val editPath = if (TextUtils.isEmpty(item.editorPath)) item.path else item.editorPath
        // 2: 视频
        if (item.mediaType == AlbumFile.TYPE_VIDEO) {
            helper?.setVideoLocalUrl(
                    R.id.preViewImg,
                    item.prePath
            )?.setViewSelect(
                    R.id.mPreViewCheckStatus,
                    currentIndex == helper.layoutPosition
            )
        } else {
            helper?.setImageLocalUrl(
                    R.id.preViewImg,
                    editPath
            )?.setViewSelect(
                    R.id.mPreViewCheckStatus,
                    currentIndex == helper.layoutPosition
            )
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.tingle_album_fragment_preview_footer_list_item
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun onFirstRequest() {
        // 不做任何处理
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        isEnableLoadMore = false
        isAlwaysRefresh = false
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        // 滑动阻止
        mSwipeRefreshLayout?.isEnabled = false
        // Brings a position set earlier through setCurrentIndex into view once the list exists.
        mRecyclerView?.scrollToPosition(currentIndex)
    }

    override fun onNetRequest() {}
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // A click on the thumbnail that is already marked does nothing and fires no callback.
        if (currentIndex != position) {
            // Out-of-range positions reset to 0; for example, with three files, position 5 marks
            // the first one.
            currentIndex = if (position < 0 || position >= mCheckItem.size) 0 else position
            mRecyclerView?.scrollToPosition(currentIndex)
            val item = mAdapter?.getItem(currentIndex)
            // A full redraw is used so that both the old and the new row update their selected
            // mark.
            mAdapter?.notifyDataSetChanged()
            mListItemClick?.invoke(item)
        }
    }

    private val mCheckItem: MutableList<AlbumFile> = mutableListOf()
    fun setCurrentIndex(index: Int) {
        currentIndex = if (index < 0 || index >= mCheckItem.size) 0 else index
    }

    fun setCurrentIndexCheck(index: Int, check: Boolean) {
        if (currentIndex != index) {
            currentIndex = if (index < 0 || index >= mCheckItem.size) 0 else index
            mRecyclerView?.scrollToPosition(currentIndex)
        }
        // The flag is set only when the index lies inside the adapter's data, whose size can
        // differ from mCheckItem's.
        if (null != mAdapter && currentIndex < (mAdapter?.data?.size ?: 0)) {
            mAdapter?.getItem(currentIndex)?.checked = check
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Host callback that receives the adapter item at the new current position after a row click.
     */
    var mListItemClick: ((item: AlbumFile?) -> Unit)? = null
    fun notifyItemChanged(item: AlbumFile) {
        // mCheckItem must hold currentIndex, or the set throws. The adapter's row (mData) takes
        // the file too, and only that row is refreshed.
        mCheckItem[currentIndex] = item
        mData[currentIndex] = item
        mAdapter?.notifyItemChanged(currentIndex)
    }

}
