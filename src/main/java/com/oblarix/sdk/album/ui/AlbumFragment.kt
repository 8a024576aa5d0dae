/*
 * Shows a picker for local media as a four-column grid of files from one album folder. It has a
 * header with a title and a confirm button, and a footer with a folder switcher and a preview
 * button. Loading runs from onNetRequest through loadMedia into reloadData, which stores every
 * folder and lists the files of the folder at currentFolder; the folder panel reports choices back
 * through onSelector. The selection lives in mCheckItem and is copied into the function bean's
 * checked files, which the preview screens and the rescan receiver read back. funBean and
 * maxSelectedCount come from the parent AlbumPanelNode in onCreate, before the views that read
 * them are built.
 */
package com.oblarix.sdk.album.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.oblarix.core.SimpleListTinFragment
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.core.utils.decoration.GridSpacingItemDecoration
import com.oblarix.sdk.R
import com.oblarix.sdk.album.bean.AlbumFile
import com.oblarix.sdk.album.bean.AlbumFolder
import com.oblarix.sdk.album.bean.FunctionBean
import com.oblarix.sdk.album.global.AlbumAppGlobals
import com.oblarix.sdk.album.interfaces.AlbumPanelNode
import com.oblarix.sdk.album.media_reader.task.MediaSuspendingTask
import com.oblarix.sdk.album.utils.localUriV2
import com.oblarix.sdk.album.utils.setImageLocalUrl
import com.oblarix.sdk.album.utils.setVideoLocalUrl
import com.oblarix.sdk.album.view.AlbumFolderLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.blankj.utilcode.util.SizeUtils

class AlbumFragment : SimpleListTinFragment<AlbumFile>(), OnItemChildClickListener, View.OnClickListener,
    AlbumFolderFragment.AlbumFolderSelector {

    private var albumFolderAvatar: ImageView? = null
    /**
     * Index into mAlbumFolderData of the folder being shown; it survives reloads, and an index out
     * of range shows no folder.
     */
    private var currentFolder = 0
    private val mAlbumFolderData: MutableList<AlbumFolder> = ArrayList()
    private val spanCount = 4
    /**
     * Stays null unless the parent is an AlbumPanelNode; then titles fall to their else branch and
     * the callbacks are skipped.
     */
    private var funBean: FunctionBean? = null
    private var mToolbar: TextView? = null
    private var mPreViewTextView: TextView? = null
    private var mCheckItemTextView: TextView? = null
    private var albumFolderName: TextView? = null
    private var albumFolderMask: AlbumFolderLayout? = null
    /**
     * Being a set, the same file cannot count twice toward maxSelectedCount.
     */
    private val mCheckItem: MutableSet<AlbumFile> = HashSet()
    private val albumFolderFragment: AlbumFolderFragment = AlbumFolderFragment.newInstance()
    /**
     * Stays 1 unless the function bean gives a select count.
     */
    private var maxSelectedCount = 1

    companion object {

        private const val TAG = "AlbumFragment"
        private const val TAG_ID = 1000

        /**
         * The bundle is empty; all configuration comes later from the parent's function bean.
         */
        @JvmStatic
        fun newInstance(
        ): AlbumFragment {
            val bundle = Bundle()
            val fragment = AlbumFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Back closes an open folder panel first, otherwise goes to the parent; it always returns
     * true, so the event is consumed even without an AlbumPanelNode parent.
     */
    override fun onBackPressedSupport(): Boolean {
        if (albumFolderMask?.isOpen() == true) {
            albumFolderMask?.toggle()
        } else if (parentFragment is AlbumPanelNode) {
            (parentFragment as AlbumPanelNode).onBackPressed()
        }
        return true
    }

    /**
     * Both the selected cover and the check mark follow isChecked, so a rebind is enough to show a
     * toggled selection; the size is formatted into a readable unit string.
     */
    override fun convertItem(holder: TinsBaseViewHolder, item: AlbumFile) {
        when (item.getMediaType()) {
            // A video is loaded from its preview path. Every other type loads as an
            // image from its full path.
            AlbumFile.TYPE_VIDEO -> {
                holder?.setVideoLocalUrl(R.id.bg_cover, item.getPrePath())
                    ?.setText(R.id.mSizeTv, Formatter.formatFileSize(AlbumAppGlobals.getContext(), item.getSize()))
                    ?.setViewVisible(R.id.selectedCover,item.isChecked())
                    ?.setViewSelect(R.id.albumChecked, item.isChecked())
            }
            else -> {
                holder?.setImageLocalUrl(
                    R.id.bg_cover, item.getPath()
                )?.setText(R.id.mSizeTv, Formatter.formatFileSize(AlbumAppGlobals.getContext(), item.getSize()))
                    ?.setViewVisible(R.id.selectedCover,item.isChecked())
                    ?.setViewSelect(R.id.albumChecked, item.isChecked())
            }
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.tingle_album_fragment_item
    }

    /**
     * Shares spanCount with the decoration, so changing one keeps the grid and its spacing in
     * step.
     */
    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(_mActivity, spanCount)
    }

    /**
     * Item spacing is 2dp converted to pixels for the current screen.
     */
    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        return GridSpacingItemDecoration(
            spanCount,
            SizeUtils.dp2px(2f),
            true
        )
    }


    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        // The adapter keeps showing its header while the empty view is up, so the camera header
        // stays reachable with no media.
        mAdapter?.headerWithEmptyEnable = true
        // Header and footer are built before presentData, which writes into text views they
        // create.
        initRootHeader()
        initRootFooter()
        initCenter()
        presentData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        _mActivity.unregisterReceiver(mFileReScan)
    }

    private fun initCenter() {

        mContent?.removeAllViews()
        mContent?.visibility = View.VISIBLE
        addFixedContent(R.layout.tingle_album_fragment_folder_panel)
        albumFolderMask = mContent?.findViewById(R.id.albumFolderMask)
        // While the folder panel is open, swipe refresh is disabled and the folder name is marked
        // selected.
        albumFolderMask?.setToggleListener {
            mSwipeRefreshLayout?.run {
                isEnabled = !(albumFolderMask?.isOpen() ?: false)
            }
            albumFolderName?.isSelected = albumFolderMask?.isOpen() ?: false
        }
        // Places the folder list inside the panel's popup container; id 0 is used if the container
        // is missing.
        loadRootFragment(albumFolderMask?.albumFolderPopupMenuViews?.id ?: 0, albumFolderFragment)
    }

    /**
     * With 2 files checked and a maximum of 9 the counter reads "2/9"; both buttons are disabled
     * while nothing is checked.
     */
    private fun presentData() {
        mCheckItemTextView?.text = _mActivity.getString(
            R.string.tingle_album_selector, "${mCheckItem.size}" + "/" +
                    "$maxSelectedCount"
        )
        mCheckItemTextView?.isEnabled = mCheckItem.size > 0
        mPreViewTextView?.text =
            _mActivity.getString(R.string.tingle_album_selector_preview, "${mCheckItem.size}")
        mPreViewTextView?.isEnabled = mCheckItem.size > 0
    }

    private fun initRootFooter() {
        footerFixed?.removeAllViews()
        addFixedFoot(R.layout.tingle_album_fragment_root_footer)
        mPreViewTextView = footerFixed?.findViewById(R.id.mPreViewTextView)
        albumFolderAvatar = footerFixed?.findViewById(R.id.albumFolderAvatar)
        albumFolderName = footerFixed?.findViewById(R.id.albumFolderName)
        footerFixed?.findViewById<View>(R.id.albumFolderLayout)?.setOnClickListener(this)
        // Taps with nothing checked do nothing. Type "image" opens the image preview and every
        // other type, "all" included, opens the video preview, both at index 0.
        mPreViewTextView?.setOnClickListener {
            if (mCheckItem.isEmpty()) {
                return@setOnClickListener
            }
            if (funBean?.getMediaType() == "image") {
                val fragment = AlbumPreviewFragment.newInstance()
                fragment.setCurrentIndex(0)
                // The preview edits the bean's checked files, so on change the selection is
                // rebuilt from that list and the grid redrawn.
                fragment.mChangedListener = {
                    mCheckItem.clear()
                    mCheckItem.addAll(funBean?.getCheckedFiles() ?: emptyList())
                    mAdapter?.notifyDataSetChanged()
                    presentData()
                }
                getSupportDelegate().start(fragment)
            } else {
                val fragment = AlbumVideoPreviewFragment.newInstance()
                fragment.setCurrentIndex(0)
                fragment.mChangedListener = {
                    mCheckItem.clear()
                    mCheckItem.addAll(funBean?.getCheckedFiles() ?: emptyList())
                    mAdapter?.notifyDataSetChanged()
                    presentData()
                }
                getSupportDelegate().start(fragment)
            }
        }
    }

    private fun initRootHeader() {
        headerFixed?.removeAllViews()
        addFixedHeader(R.layout.tingle_album_fragment_root_header)
        mToolbar = headerFixed?.findViewById<TextView>(R.id.mToolbar)
        mToolbar?.text = when (funBean?.getMediaType()) {
            "all" -> AlbumAppGlobals.getContext()
                .getString(R.string.tingle_album_media)
            "image" -> AlbumAppGlobals.getContext()
                .getString(R.string.tingle_album_pic)
            "video" -> AlbumAppGlobals.getContext()
                .getString(R.string.tingle_album_video)
            else -> AlbumAppGlobals.getContext().getString(R.string.tingle_album_file)
        }
        // Tapping the title acts like the back key.
        mToolbar?.setOnClickListener {
            onBackPressedSupport()
        }
        mCheckItemTextView = headerFixed?.findViewById<TextView>(R.id.mCheckItemTextView)
        mCheckItemTextView?.setOnClickListener {
            // The success callback gets a list copy of the selection in set order, then the parent
            // panel is asked to finish.
            funBean?.getSuccessCallback()?.onSuccess(mCheckItem.toTypedArray().toList())
            (parentFragment as? AlbumPanelNode)?.finish()
        }
    }

    // Restores the selection from the function bean after a file rescan broadcast
    private val mFileReScan: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG, "onReceive: ")
            when (intent?.action) {
                "file_scan" -> {
                    // Clears the inherited loaded flag; the selection is rebuilt from the bean,
                    // not from the adapter items.
                    isLoaded = false
                    mCheckItem.clear()
                    mCheckItem.addAll(funBean?.getCheckedFiles() ?: emptyList())
                    presentData()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From Android 13 the receiver must say who may send; the rescan comes from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            _mActivity.registerReceiver(mFileReScan, IntentFilter("file_scan"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            _mActivity.registerReceiver(mFileReScan, IntentFilter("file_scan"))
        }
        // Lets the folder list report the chosen folder through onSelector.
        albumFolderFragment.setAlbumFolderSelector(this)
        // Load-more is off because loadMedia returns every folder in one result.
        isEnableLoadMore = false
        isAlwaysRefresh = false
        if (parentFragment is AlbumPanelNode) {
            // Read here so that the header title and empty text, built later, see the media type.
            funBean = (parentFragment as AlbumPanelNode).getFunctionBean()
            maxSelectedCount = funBean?.getSelectCount() ?: maxSelectedCount
        }
    }


    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // The camera header is added after the base class adds its own views.
        initListHeader()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The limit only blocks checking a new file; unchecking is always allowed. With a maximum
        // of 3 and 3 checked, tapping an unchecked file shows a toast and changes nothing, while
        // tapping a checked one unchecks it and leaves 2.
        if (view.id == R.id.albumChecked) {
            val data = mAdapter?.getItem(position)
            if (mCheckItem.size >= maxSelectedCount && data != null && !data.isChecked()) {
                Toast.makeText(_mActivity, "最多选" + "${maxSelectedCount}", Toast.LENGTH_SHORT)
                    .show()
                return
            }
            data?.run {
                isChecked = !isChecked
            }
            if (data?.isChecked() == true) {
                mCheckItem.add(data)
            } else if (data != null) {
                mCheckItem.remove(data)
            }
            // Mirrors the selection into the bean so the preview screens and the rescan receiver
            // see the same files.
            funBean?.getCheckedFiles()?.clear()
            funBean?.getCheckedFiles()?.addAll(mCheckItem)
            presentData()
            // position counts data items only, so the header count is added to reach the adapter
            // row, which is shifted by the camera header.
            mAdapter?.notifyItemChanged((mAdapter?.headerLayoutCount ?: 0) + position)
        }
    }

    private fun initListHeader() {
        // The child click is registered even when the camera header is skipped.
        mAdapter?.addChildClickViewIds(R.id.albumChecked)
        mAdapter?.setOnItemChildClickListener(this)
        if (funBean?.isUseCamera() != true) {
            return
        }
        val rootView =
            LayoutInflater.from(_mActivity)
                .inflate(R.layout.tingle_album_fragment_list_header, view as ViewGroup, false)
        // Removing old headers first keeps repeated calls from stacking camera headers.
        mAdapter?.removeAllHeaderView()
        mAdapter?.addHeaderView(rootView)
        rootView.findViewById<ImageView>(R.id.mCameraCover).run {
            this.setOnClickListener(this@AlbumFragment)
            this.setImageResource(R.drawable.tingle_album_camera_icon)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mCameraCover -> {

            }
            // Opens the panel and hands the folder list a copy of the folders together with the
            // current index.
            R.id.albumFolderLayout -> {
                albumFolderMask?.toggle()
                val list: MutableList<AlbumFolder> = ArrayList()
                list.addAll(mAlbumFolderData)
                albumFolderFragment.loadListData(list, currentFolder)

            }
        }
    }

    override fun onNetRequest() {
        mLoading?.showLoading()
        loadMedia()
    }

    private fun loadMedia() {
        // Runs in the fragment's lifecycleScope, so the load is cancelled when the fragment's
        // lifecycle is destroyed.
        MediaSuspendingTask.getInstance().getMediaList(
            lifecycleScope,
            funBean
        ) {
            mLoading?.showContent()
            reloadData(it)
        }
    }

    /**
     * Copies the folders, lists the files of the folder at currentFolder, and sets the footer
     * avatar from that folder's first preview path, or from "" when it has no files.
     */
    private fun reloadData(albumFolders: Collection<AlbumFolder>) {
        mAlbumFolderData.clear()
        mAlbumFolderData.addAll(albumFolders)
        // With no media there is no folder, and the list shows its empty view.
        val folder = mAlbumFolderData.getOrNull(currentFolder)
        Log.d(TAG, "reloadData albumFiles :${folder?.getAlbumFiles()?.size}")
        loadListData(folder?.getAlbumFiles())
        val data = folder?.getAlbumFiles() ?: emptyList<AlbumFile>()
        albumFolderAvatar?.localUriV2(data.takeIf { it.isNotEmpty() }?.get(0)?.getPrePath() ?: "")
        albumFolderName?.text = folder?.getName()
        Log.d(TAG, "reloadData:${mAlbumFolderData.size}")
        // Zero folders and a single folder are handled alike: the footer, the folder panel and the
        // confirm button are hidden.
        if (mAlbumFolderData.isEmpty()) {
            footerFixed?.visibility = View.GONE
            mContent?.visibility = View.GONE
            mCheckItemTextView?.visibility = View.GONE
        } else if (mAlbumFolderData.size <= 1) {
            footerFixed?.visibility = View.GONE
            mContent?.visibility = View.GONE
            mCheckItemTextView?.visibility = View.GONE
        }
    }

    /**
     * A repeat pick of the shown folder does nothing.
     */
    override fun onSelector(position: Int) {
        if (currentFolder != position) {
            currentFolder = position
            val list: MutableList<AlbumFolder> = ArrayList()
            list.addAll(mAlbumFolderData)
            // A copy is passed because reloadData clears mAlbumFolderData before adding; passing
            // the field itself would empty it.
            reloadData(list)
            albumFolderMask?.toggle()
        }
    }

    /**
     * The empty text follows the media type, and any unknown type uses the same text as "all".
     */
    override fun preEmptyView() {
        mLoading?.showEmpty()
        mLoading?.setEmptyText(
            when (funBean?.getMediaType()) {
                "all" -> AlbumAppGlobals.getContext()
                    .getString(R.string.tingle_album_no_media)
                "image" -> AlbumAppGlobals.getContext()
                    .getString(R.string.tingle_album_no_img)
                "video" -> AlbumAppGlobals.getContext()
                    .getString(R.string.tingle_album_no_video)
                else -> AlbumAppGlobals.getContext().getString(R.string.tingle_album_no_media)
            }
        )
    }
}
