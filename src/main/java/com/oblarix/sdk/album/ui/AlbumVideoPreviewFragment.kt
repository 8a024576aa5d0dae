/*
 * Shows the files already picked in an album panel as a horizontal, one-page-at-a-time list of
 * looping video players. onCreate copies the parent AlbumPanelNode's checked files into
 * mCheckItem, the list data and the footer fragment. Page changes reach onPageSelected,
 * onPageRelease and the decoration's index callback, which keep currentIndex, the toolbar count
 * and the checkbox in step. Toggling the checkbox flips isChecked and adjusts unCheckItemCount;
 * confirming hands the filtered list to the success callback, while going back writes it into
 * checkedFiles. Playback runs through Jzvd's shared current player and is released on page
 * release, view detach and pause.
 */
package com.oblarix.sdk.album.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.oblarix.core.SimpleListTinFragment
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.core.utils.netVideoUrl
import com.oblarix.sdk.R
import com.oblarix.sdk.album.bean.AlbumFile
import com.oblarix.sdk.album.bean.FunctionBean
import com.oblarix.sdk.album.interfaces.AlbumPanelNode
import com.oblarix.sdk.album.utils.GalleryDecoration
import com.oblarix.sdk.album.utils.JZMediaExo
import com.oblarix.sdk.album.utils.OnViewPagerListener
import com.oblarix.sdk.album.utils.ViewPagerLayoutManager
import com.oblarix.sdk.album.utils.localUrl
import com.oblarix.sdk.album.utils.videolist.visibility.items.ListItem
import com.oblarix.sdk.album.utils.videolist.visibility.scroll.ItemsProvider
import com.oblarix.sdk.album.utils.videolist.widget.video_view.AlbumVideoPlayer
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd

class AlbumVideoPreviewFragment : SimpleListTinFragment<AlbumFile>(), View.OnClickListener,
    OnViewPagerListener,
    ItemsProvider {

    /**
     * Invoked from onBackPressedSupport only after the parent's checkedFiles has been rewritten,
     * so a listener reading that list sees the new selection.
     */
    var mChangedListener: (() -> Unit)? = null
    private var mPreviewFooterList =
        AlbumPreviewFooter.newInstance()
    private var maxSelectedCount: Int = 1
    private var editorImg: TextView? = null
    private var mCheckBox: CheckBox? = null
    private var mCheckItemTextView: TextView? = null
    private var mToolbar: TextView? = null
    /**
     * Indexes both mCheckItem and mData, which hold the same files in the same order. It is
     * written by setCurrentIndex (clamped), footer clicks, page selection and the decoration
     * callback.
     */
    private var currentIndex = 0 //默认第一张是预览图
    private var funBean: FunctionBean? = null
    /**
     * Holds the same AlbumFile objects as mData, so flipping isChecked here also changes what the
     * list and footer hold.
     */
    private val mCheckItem = mutableListOf<AlbumFile>()
    //当前未选中的item数量
    private var unCheckItemCount = 0

    /**
     * Item count reported to the ItemsProvider side, taken from the list data rather than from
     * mCheckItem.
     */
    override fun listItemSize(): Int = mData.size

    private var mScrollState = 0

    /**
     * Starts the player found in the RecyclerView's first attached child view; the page is not
     * looked up by position.
     */
    private fun autoPlayVideo(position: Int) {
        if (mRecyclerView != null && mRecyclerView?.getChildAt(0) != null) {
            mRecyclerView?.getChildAt(0)?.let {
                it.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)
                    ?.startVideoAfterPreloading()
            }
        }
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.isEnabled = false
        initHeaderView()
        initContentFrameView()
        // Applies an index that setCurrentIndex may have stored before the views existed.
        mRecyclerView?.scrollToPosition(currentIndex)
        //预览底部的item列表点击后进行相应的逻辑处理
        mPreviewFooterList.mListItemClick = {
            mCheckItem.forEachIndexed { index, albumFile ->
                if (it == albumFile) {
                    // Matches by equality; with duplicate entries the last match wins, and with no
                    // match currentIndex keeps its old value.
                    currentIndex = index
                }
            }
            mToolbar?.text =
                _mActivity.getString(
                    R.string.tingle_album_preview_title,
                    "${currentIndex + 1}/${mCheckItem.size}"
                )
            mRecyclerView?.scrollToPosition(currentIndex)
        }

        mRecyclerView?.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                val jzVideo = view.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)
                // Only the detached view that holds the currently playing url releases playback,
                // and not when the current player is in fullscreen.
                if (jzVideo != null && Jzvd.CURRENT_JZVD != null
                    && jzVideo.jzDataSource != null && jzVideo.jzDataSource.containsTheUrl(
                        Jzvd.CURRENT_JZVD.jzDataSource.currentUrl
                    )
                ) {
                    if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                        Jzvd.releaseAllVideos()
                    }
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {
            }
        })

    }

    /**
     * 计算当前选中的资源
     */
    private fun computeCheckItemList(): MutableList<AlbumFile> {
        // Mutates the shared objects, so after a confirm or back an edited file's path points at
        // its edited copy.
        mCheckItem.forEach {
            if (!TextUtils.isEmpty(it.editorPath)) {
                it.path = it.editorPath
            }
        }

        // A zero count means nothing was unchecked, so the whole list is copied. For example, with
        // 3 files and one unchecked, the count is 1 and the filter returns the other 2.
        val checkList =
            if (unCheckItemCount > 0) {
                mCheckItem.filter {
                    it.isChecked
                }.toMutableList()
            } else {
                mCheckItem.toMutableList()
            }

        return checkList
    }

    private fun initHeaderView() {
        addFixedHeader(R.layout.tingle_album_fragment_preview_header)
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)

        // Starts as every checked file over the limit, for example "3/9" with three files and a
        // limit of 9.
        mCheckItemTextView?.text = _mActivity.getString(
            R.string.tingle_album_selector,
            "${mCheckItem.size}/$maxSelectedCount"
        )

        mToolbar?.text = _mActivity.getString(
            R.string.tingle_album_preview_title,
            "${currentIndex + 1}/${mCheckItem.size}"
        )

        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)

    }

    /**
     * Returns early when the page did not change, so the playing video is not restarted.
     */
    override fun onPageSelected(position: Int, isBottom: Boolean) {
        if (position == currentIndex) {
            return
        }
        autoPlayVideo(position)
        currentIndex = position
    }

    /**
     * Releases only when the page being left is the current one, so releasing a neighbouring page
     * does not stop playback.
     */
    override fun onPageRelease(isNext: Boolean, position: Int) {
        if (currentIndex == position) {
            Jzvd.releaseAllVideos()
        }
    }

    /**
     * Starts playback once the layout manager reports its first layout, because no page-selected
     * event arrives for the starting page.
     */
    override fun onInitComplete() {
        autoPlayVideo(currentIndex)
    }


    private fun initContentFrameView() {
        addFixedContent(R.layout.tingle_album_fragment_preview_footer)
        mContent?.visibility = View.VISIBLE
        // The footer fragment lives in the selected_List container and is kept in sync through
        // setCurrentIndexCheck.
        loadRootFragment(R.id.selected_List, mPreviewFooterList)

        editorImg = mContent?.findViewById(R.id.editorImg)
        mCheckBox = mContent?.findViewById(R.id.mCheckBox)
        editorImg?.visibility = View.GONE
        editorImg?.setOnClickListener(this)
        mCheckBox?.setOnClickListener(this)
    }


    override fun addItemDecoration(): RecyclerView.ItemDecoration {

        val galleryDecoration = GalleryDecoration()
        // Receives the visible position and the item count. Indexing mCheckItem by that position
        // stays in range because mData was filled from mCheckItem.
        galleryDecoration.setIndexIndicator { position, count ->
            mToolbar?.text = _mActivity.getString(
                R.string.tingle_album_preview_title,
                "${position + 1}/$count"
            )
            currentIndex = position
            mCheckBox?.isChecked = mCheckItem[position].isChecked
            mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)
        }
        return galleryDecoration
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        // Horizontal and not reversed; this fragment receives the page events.
        return ViewPagerLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false).apply {
            setOnViewPagerListener(this@AlbumVideoPreviewFragment)
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.tingle_album_fragment_video_preview_item
    }

    override fun convertItem(
        helper: TinsBaseViewHolder,
        item: AlbumFile
    ) {
        val jzVideo = helper?.getView<AlbumVideoPlayer>(R.id.mVideoFrame)
        // Each bind builds a looping source from the current path. Local files take their poster
        // from prePath, and remote files take it from the video url itself.
        val jzDataSource = JZDataSource(item.path)
        jzDataSource.looping = true
        jzVideo?.setUp(
            jzDataSource, 0,
            JZMediaExo::class.java
        )
        if (item.isFromLocal) {
            jzVideo?.posterImageView?.localUrl(item.prePath)
        } else {
            jzVideo?.posterImageView?.netVideoUrl(item.path)
        }
    }


    override fun onClick(v: View?) {
        val id = v?.id
        when {
            id == R.id.mToolbar -> {
                onBackPressedSupport()
            }
            id == R.id.mCheckItemTextView -> {
                // Passes the filtered list to the caller's callback and then closes the whole
                // panel when the parent is an AlbumPanelNode.
                funBean?.successCallback?.onSuccess(computeCheckItemList())
                val parent = parentFragment
                if (parent is AlbumPanelNode) {
                    parent.finish()
                }
            }
            id == R.id.mCheckBox -> {
                //当前图片是否已经被选中
                mCheckItem[currentIndex].isChecked = !mCheckItem[currentIndex].isChecked
                // A CheckBox toggles itself before its click listener runs, so the flip above
                // matches the box. With 3 files and one just unchecked, the count becomes 1 and
                // the label shows "2/limit".
                if (!mCheckItem[currentIndex].isChecked) {
                    unCheckItemCount++
                } else {
                    unCheckItemCount--
                }
                mCheckItemTextView?.text = _mActivity.getString(
                    R.string.tingle_album_selector,
                    "${mCheckItem.size - unCheckItemCount}/$maxSelectedCount"
                )
                mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        isEnableLoadMore = false
        isAlwaysRefresh = false

        // Without an AlbumPanelNode parent the lists stay empty, the limit stays 1 and no
        // callbacks are available.
        val parent = parentFragment
        if (parent is AlbumPanelNode) {
            funBean = parent.functionBean
            maxSelectedCount = funBean?.selectCount ?: maxSelectedCount
            mCheckItem.addAll(funBean?.checkedFiles ?: emptyList())
            mData.addAll(mCheckItem)
            mPreviewFooterList.addData(mData)
        }
    }

    /**
     * Empty because all data comes from the parent in onCreate; there is nothing to load.
     */
    override fun onFirstRequest() {

    }

    override fun onNetRequest() {

    }

    override fun onPause() {
        super.onPause()
        // Stops any playback when the fragment leaves the foreground.
        Jzvd.releaseAllVideos()
    }

    override fun onBackPressedSupport(): Boolean {

        // When the player consumes back, the selection is not written back and the fragment stays
        // open.
        if (Jzvd.backPress()) {
            return true
        }

        // Replaces the parent's list in place, so the parent's existing reference to it sees the
        // filtered, path-updated files.
        funBean?.checkedFiles?.clear()
        funBean?.checkedFiles?.addAll(computeCheckItemList())
        mChangedListener?.invoke()

        return super.onBackPressedSupport()
    }

    override fun getListItem(index: Int): ListItem? {
        // Returns the player view only for a holder that is currently bound at that adapter
        // position, otherwise null.
        return when (val viewHolder = mRecyclerView?.findViewHolderForAdapterPosition(index)) {
            is TinsBaseViewHolder -> viewHolder.getView<AlbumVideoPlayer>(R.id.mVideoFrame)
            else                  -> null
        }
    }


    companion object {
        /**
         * Creates the fragment with an empty arguments bundle; all of its state comes from the
         * parent fragment.
         */
        fun newInstance(): AlbumVideoPreviewFragment {
            val args = Bundle()
            val fragment = AlbumVideoPreviewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    fun setCurrentIndex(index: Int) {
        // An out-of-range index falls back to 0, for example 5 with three files gives 0. Because
        // it checks mCheckItem, this must be called after onCreate fills that list.
        currentIndex = if (0 <= index && index < mCheckItem.size) {
            index
        } else 0
        mPreviewFooterList.setCurrentIndex(currentIndex)
    }

}
