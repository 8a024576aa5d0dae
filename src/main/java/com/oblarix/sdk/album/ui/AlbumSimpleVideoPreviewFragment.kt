/*
 * Shows a horizontal, one-page-at-a-time list of videos in which each page binds a looping player,
 * and playback follows the selected page. setFunctionBean fills both the selection list and the
 * adapter data, so it must be called before the view is built for the header counter and pages to
 * show anything. The pager layout manager reports page changes to onPageSelected and
 * onPageRelease, which start or stop playback. Playback is also stopped through static Jzvd calls
 * when a row detaches, on pause, or on back press. currentIndex is shared by the initial scroll,
 * the decoration's index callback and the pager callbacks.
 */
package com.oblarix.sdk.album.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.oblarix.core.SimpleListTinFragment
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.core.utils.netVideoUrl
import com.oblarix.sdk.R
import com.oblarix.sdk.album.bean.AlbumFile
import com.oblarix.sdk.album.bean.FunctionBean
import com.oblarix.sdk.album.bean.FunctionVideoBean
import com.oblarix.sdk.album.utils.GalleryDecoration
import com.oblarix.sdk.album.utils.JZMediaExo
import com.oblarix.sdk.album.utils.OnViewPagerListener
import com.oblarix.sdk.album.utils.ViewPagerLayoutManager
import com.oblarix.sdk.album.utils.videoLocalUrl
import com.oblarix.sdk.album.utils.videolist.visibility.items.ListItem
import com.oblarix.sdk.album.utils.videolist.visibility.scroll.ItemsProvider
import com.oblarix.sdk.album.utils.videolist.widget.video_view.AlbumVideoPlayer
import com.oblarix.sdk.library.fragmentation.anim.DefaultVerticalAnimator
import com.oblarix.sdk.library.fragmentation.anim.FragmentAnimator
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd

class AlbumSimpleVideoPreviewFragment : SimpleListTinFragment<AlbumFile>(), View.OnClickListener, ItemsProvider,
        OnViewPagerListener {
    private var mCheckItemTextView: TextView? = null
    private var mToolbar: TextView? = null
    private var maxSelectedCount = 1
    private val mCheckItem: MutableList<AlbumFile> = ArrayList()

    private var mScrollState = 0
    private var currentIndex = 0

    private var functionBean: FunctionBean? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Static setting, so it applies to every Jzvd player in the process, not just this
        // fragment's.
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ORIGINAL)
        mSuperBackPressedSupport = false
        // Paging and refresh are off because all data arrives through setFunctionBean.
        isEnableLoadMore = false
        isAlwaysRefresh = false
    }

    /**
     * When the player consumes back (for example leaving fullscreen), the fragment stays open;
     * otherwise the base class handles it.
     */
    override fun onBackPressedSupport(): Boolean = if (Jzvd.backPress()) {
        true
    } else {
        super.onBackPressedSupport()
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator = DefaultVerticalAnimator()

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addBagLayout(R.layout.tingle_cs_bg_layout)
        mSwipeRefreshLayout?.isEnabled = false
        initHeaderView()
        // currentIndex is 0 unless changed before the view is initialised.
        mRecyclerView?.scrollToPosition(currentIndex)
        mRecyclerView?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {

            override fun onChildViewAttachedToWindow(view: View) {

            }

            override fun onChildViewDetachedFromWindow(view: View) {
                val jzvd: AlbumVideoPlayer? = view.findViewById(R.id.mVideoFrame)
                // Only the row whose data source holds the currently playing URL releases players,
                // so rows scrolling off while another plays leave playback alone.
                if (jzvd != null
                        && Jzvd.CURRENT_JZVD != null && jzvd.jzDataSource != null
                        && jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)) {
                    // Keep playback alive while the current player is in fullscreen
                    if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                        Jzvd.releaseAllVideos()
                    }
                }
            }
        })
    }


    private fun initHeaderView() {
        addFixedHeader(R.layout.tingle_album_fragment_preview_header)

        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        mCheckItemTextView?.visibility = View.GONE
        // With three videos at index 0 this shows "1/3" inside the title string.
        mToolbar?.text = _mActivity.getString(R.string.tingle_album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")
        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        return GalleryDecoration().apply {
            // Keeps the toolbar counter and currentIndex in step with the decoration's visible
            // index; index 2 of 5 becomes "3/5".
            setIndexIndicator { index, total ->
                mToolbar?.text = _mActivity.getString(R.string.tingle_album_preview_title, "${index + 1}/${total}")
                currentIndex = index
            }
        }
    }

    override fun getItemLayout(): Int = R.layout.tingle_album_fragment_video_preview_item

    override fun convertItem(holder: TinsBaseViewHolder, item: AlbumFile) {
        val videoPlayer: AlbumVideoPlayer? = holder?.getView(R.id.mVideoFrame)
        // Rebinding a recycled row replaces its source with this item's path, set to loop.
        videoPlayer?.setUp(JZDataSource(item.path)
                .apply {
                    looping = true
                }, 0, JZMediaExo::class.java)
        // Local files take their poster from prePath, while remote ones derive it from the video
        // path.
        if (item.isFromLocal) {
            videoPlayer?.posterImageView?.videoLocalUrl(item.prePath)
        } else {
            videoPlayer?.posterImageView?.netVideoUrl(item.path)
        }
    }

    override fun onClick(v: View?) {
        // A tap on the toolbar behaves like back, so it goes through the player's back handling
        // first.
        if (v?.id == R.id.mToolbar) {
            onBackPressedSupport()
        }
    }

    override fun onFirstRequest() {

    }

    override fun onNetRequest() {

    }


    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return ViewPagerLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false)
                .apply {
                    setOnViewPagerListener(this@AlbumSimpleVideoPreviewFragment)
                }
    }

    override fun onInitComplete() {
        autoPlayVideo(currentIndex)
    }

    override fun onPageSelected(position: Int, isBottom: Boolean) {
        // Selecting the page that is already current does nothing, so it is not restarted.
        if (currentIndex == position) {
            return
        }
        autoPlayVideo(position)
        currentIndex = position
    }

    override fun onPageRelease(isNext: Boolean, position: Int) {
        // Players are released only when the page being left is the current one.
        if (currentIndex == position) {
            Jzvd.releaseAllVideos()
        }
    }

    /**
     * Returns null when the row at that position is not currently laid out.
     */
    override fun getListItem(position: Int): ListItem? = (mRecyclerView?.findViewHolderForAdapterPosition(position)
            as? TinsBaseViewHolder)?.getView(R.id.mVideoFrame)

    override fun listItemSize(): Int = mData.size

    /**
     * The position argument is not used; the player in the first attached child view is started.
     */
    private fun autoPlayVideo(position: Int) {
        (mRecyclerView?.getChildAt(0) != null)?.apply {
            mRecyclerView?.getChildAt(0)?.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)?.startVideoAfterPreloading()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops all playback whenever the fragment leaves the foreground.
        Jzvd.releaseAllVideos()
    }

    fun setFunctionBean(functionBean: FunctionVideoBean?) {
        this.functionBean = functionBean
        // Becomes the video count, or stays unchanged when the bean or its list is null.
        maxSelectedCount = if (functionBean != null && functionBean.videoList != null) {
            functionBean.videoList?.size ?: 0
        } else {
            maxSelectedCount
        }
        // Items are appended, so each call adds the videos again to both lists.
        mCheckItem.addAll(functionBean?.videoList ?: emptyList())
        mData.addAll(mCheckItem)
    }
}
