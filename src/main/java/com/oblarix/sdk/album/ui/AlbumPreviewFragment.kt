/*
 * Previews the files already checked in the parent album panel as a horizontally paged, snapping
 * gallery and lets the user uncheck or recheck each one. onCreate copies the panel's checkedFiles
 * into mCheckItem, the list data and the footer strip, and onInitView then builds the header,
 * footer and snapping. As the user swipes, the decoration's indexIndicator callback keeps
 * currentIndex, the title, the checkbox and the footer in step. Going back writes the recomputed
 * selection into checkedFiles and invokes mChangedListener, while tapping the selector text hands
 * it to successCallback and finishes the panel.
 */
package com.oblarix.sdk.album.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.oblarix.core.SimpleListTinFragment
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.sdk.R
import com.oblarix.sdk.album.bean.AlbumFile
import com.oblarix.sdk.album.bean.FunctionBean
import com.oblarix.sdk.album.interfaces.AlbumPanelNode
import com.oblarix.sdk.album.utils.GalleryDecoration
import com.oblarix.sdk.album.utils.setImageLocalUrl

/**
 * Des: 预览Fragment
 */
class AlbumPreviewFragment : SimpleListTinFragment<AlbumFile>(), View.OnClickListener {
    companion object {
        fun newInstance(): AlbumPreviewFragment {
            val args = Bundle()
            val fragment = AlbumPreviewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Index into mCheckItem. setCurrentIndex resets any out-of-range value to 0.
     */
    private var currentIndex = 0                //当前浏览第几项
    private var mToolbar: TextView? = null           //标题
    private var mCheckItemTextView: TextView? = null //已选，限制最大选择数
    private var mPreviewFooterList: AlbumPreviewFooter = AlbumPreviewFooter.newInstance()
    /**
     * Number of items currently toggled off, so the shown selected count is mCheckItem.size minus
     * this.
     */
    private var unCheckItemCount = 0            //未选中项目
    private var maxSelectedCount = 1            //最大选择数量
    private var funBean: FunctionBean? = null   //功能配置
    var mChangedListener: (() -> Unit)? = null
    private val mCheckItem: MutableList<AlbumFile> = arrayListOf()  //已选中列表

    /**
     * First replaces path with editorPath wherever it is non-empty, which changes the shared file
     * objects themselves. It then filters by isChecked only when something was unchecked. For
     * example, with 3 files and one unchecked, unCheckItemCount is 1 and the 2 checked files are
     * returned. When the count is 0, the whole list is returned without reading isChecked.
     */
    private fun computeCheckItemList(): List<AlbumFile> {
        //重组需要编辑的路径
        for (file in mCheckItem) {
            if (!TextUtils.isEmpty(file.editorPath)) {
                file.path = file.editorPath
            }
        }
        //重计算选择
        val fileList: MutableList<AlbumFile> = arrayListOf()
        if (unCheckItemCount > 0) {
            //有未选
            for (file in mCheckItem) {
                if (file.isChecked) {
                    fileList.add(file)
                }
            }
        } else {
            //没有
            fileList.addAll(mCheckItem)
        }
        return fileList
    }

    private var editorImg: TextView? = null
    private var mCheckBox: CheckBox? = null
    /**
     * Adds the footer layout, loads the thumbnail strip into selected_List and hides the editor
     * button; clicks go to onClick.
     */
    private fun initContentFrameView() {
        addFixedContent(R.layout.tingle_album_fragment_preview_footer)
        mContent?.visibility = View.VISIBLE

        loadRootFragment(R.id.selected_List, mPreviewFooterList)
        editorImg = mContent?.findViewById(R.id.editorImg)
        mCheckBox = mContent?.findViewById(R.id.mCheckBox)
        editorImg?.visibility = View.GONE
        editorImg?.setOnClickListener(this)
        mCheckBox?.setOnClickListener(this)
    }

    /**
     * Shows "selected/max" and "position/total" from state filled in onCreate, so it must run
     * after mCheckItem is loaded.
     */
    private fun initHeaderView() {
        addFixedHeader(R.layout.tingle_album_fragment_preview_header)
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        mCheckItemTextView?.text = _mActivity.getString(R.string.tingle_album_selector, "${mCheckItem.size}/$maxSelectedCount")
        mToolbar?.text = _mActivity.getString(R.string.tingle_album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")

        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)
    }

    override fun getItemLayout(): Int {
        return R.layout.tingle_album_fragment_preview_item
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * indexIndicator receives the visible index and the item count. For example, index 2 of 5 sets
     * the title to "3/5". It reads mCheckItem[currentIndex], which relies on mData and mCheckItem
     * having the same size.
     */
    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        val itemDecoration = GalleryDecoration()
        itemDecoration.indexIndicator = { currentIndex, count ->
            mToolbar?.text = _mActivity.getString(R.string.tingle_album_preview_title, "${currentIndex + 1}/$count")
            this@AlbumPreviewFragment.currentIndex = currentIndex
            mCheckBox?.isChecked = mCheckItem[currentIndex].isChecked
            mPreviewFooterList.setCurrentIndexCheck(this@AlbumPreviewFragment.currentIndex, mCheckBox?.isChecked ?: false)
        }
        return itemDecoration
    }

    override fun convertItem(holder: TinsBaseViewHolder, item: AlbumFile) {
        // An edited image takes precedence over prePath.
        val path = if (TextUtils.isEmpty(item.editorPath)) item.prePath else item.editorPath
        holder?.let {
            it.setImageLocalUrl(R.id.mPhotoView, path)
        }
    }

    /**
     * Pull-to-refresh is disabled because the list never loads from the network. onFlingListener
     * is cleared before attaching PagerSnapHelper, since attachToRecyclerView throws if another
     * fling listener is already set.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.isEnabled = false
        initHeaderView()
        initContentFrameView()
        mRecyclerView?.scrollToPosition(currentIndex)
        val pagerSnapHelper = PagerSnapHelper()
        mRecyclerView?.onFlingListener = null
        pagerSnapHelper.attachToRecyclerView(mRecyclerView)

        // Finds the tapped file by equality, and the last match wins. If nothing matches,
        // currentIndex stays as it was.
        mPreviewFooterList.mListItemClick = {
            for ((index, value) in mCheckItem.withIndex()) {
                if (it == value) {
                    currentIndex = index
                }
            }
            mToolbar?.text = _mActivity.getString(R.string.tingle_album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")
            mRecyclerView?.scrollToPosition(currentIndex)
        }
    }

    /**
     * Replaces checkedFiles with the recomputed selection and notifies the listener before the
     * normal back handling.
     */
    override fun onBackPressedSupport(): Boolean {
        funBean?.checkedFiles?.clear()
        funBean?.checkedFiles?.addAll(computeCheckItemList())
        mChangedListener?.invoke()
        return super.onBackPressedSupport()
    }

    override fun onFirstRequest() {
    }

    override fun onNetRequest() {
    }

    /**
     * The data is loaded only when the parent is an AlbumPanelNode; otherwise the gallery and
     * footer stay empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        isEnableLoadMore = false
        isAlwaysRefresh = false
        if (parentFragment is AlbumPanelNode) {
            funBean = (parentFragment as AlbumPanelNode).functionBean
            maxSelectedCount = funBean?.selectCount ?: maxSelectedCount
            mCheckItem.addAll(funBean?.checkedFiles ?: emptyList())
            mData.addAll(mCheckItem)
            mPreviewFooterList.addData(mData)
        }
    }

    /**
     * The range check uses mCheckItem's size at call time, so a call made before onCreate fills
     * the list always yields 0. Likewise, index 7 with 4 items becomes 0.
     */
    fun setCurrentIndex(index: Int) {
        var validIndex = index
        if (index < 0 || index >= mCheckItem.size) {
            validIndex = 0
        }
        this.currentIndex = validIndex
        mPreviewFooterList.setCurrentIndex(validIndex)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mToolbar -> {
                onBackPressedSupport()
            }

            R.id.mCheckItemTextView -> {
                // Confirms with the recomputed list and closes the panel without writing it back
                // into checkedFiles.
                funBean?.successCallback?.onSuccess(computeCheckItemList())
                if (parentFragment is AlbumPanelNode) {
                    (parentFragment as AlbumPanelNode).finish()
                }
            }

            R.id.mCheckBox -> {
                // Flips the current file and adjusts the counter. For example, unchecking 2 of 5
                // files shows "3/max".
                mCheckItem[currentIndex].isChecked = !mCheckItem[currentIndex].isChecked
                if (!mCheckItem[currentIndex].isChecked) {
                    unCheckItemCount++
                } else {
                    unCheckItemCount--
                }
                mCheckItemTextView?.text = _mActivity.getString(R.string.tingle_album_selector, "${mCheckItem.size - unCheckItemCount}/$maxSelectedCount")
                // Mirrors the checkbox state onto the footer thumbnail at the same index.
                mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)
            }

            R.id.editorImg -> {
            }
        }
    }
}
