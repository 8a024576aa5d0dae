/*
 * Shows album folders as a vertical list with tinted dividers, each row showing the first file's
 * preview image, the folder name and a selected mark. The mark goes on the row whose layout
 * position equals selectedPos, and only loadListData(data, selectedPos) sets that value. Taps on a
 * row's selector view are passed as positions to the registered AlbumFolderSelector. The fragment
 * itself never moves the mark, so the host has to reload the list with the new position for the
 * mark to change.
 */
package com.oblarix.sdk.album.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.oblarix.core.SimpleListTinFragment
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.sdk.R
import com.oblarix.sdk.album.bean.AlbumFolder
import com.oblarix.sdk.album.utils.setImageLocalUrl
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener

/**
 * @Description:    相册文件夹列表
 */
class AlbumFolderFragment : SimpleListTinFragment<AlbumFolder>(), OnItemChildClickListener {

    companion object {
        @JvmStatic
        fun newInstance(): AlbumFolderFragment {
            val args = Bundle()
            val fragment = AlbumFolderFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Row position that gets the selected mark; it starts at the first row.
     */
    private var selectedPos = 0
    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        val mDividerItemDecoration = DividerItemDecoration(
                _mActivity,
                DividerItemDecoration.VERTICAL
        )
        mDividerItemDecoration.setDrawable(
                ColorDrawable(
                        ContextCompat.getColor(
                                _mActivity,
                                R.color.tingle_black_06
                        )
                )
        )
        return mDividerItemDecoration
    }

    override fun convertItem(helper: TinsBaseViewHolder, item: AlbumFolder) {
        val albumFiles = item.albumFiles
        // A folder with a null or empty file list has no preview source, so its row is left
        // without any binding.
        if (null == albumFiles || albumFiles.isEmpty()) {
            return
        }
        val albumFile = item.albumFiles?.get(0)
        val imgUrl = albumFile?.prePath
        helper?.setImageLocalUrl(
                R.id.albumFolderAvatar,
                imgUrl
        )?.setText(
                R.id.albumFolderName,
                item.name
        )?.setViewSelect(
                R.id.albumFolderSelector,
                helper.layoutPosition == selectedPos
        )
    }

    override fun getItemLayout(): Int {
        return R.layout.tingle_album_folder_fragment_item_layout
    }

    fun loadListData(data: Collection<AlbumFolder>, selectedPos: Int) {
        // Stored before loading so that the rows bound during loadListData are compared against
        // the new position.
        this.selectedPos = selectedPos
        loadListData(data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isAlwaysRefresh = false
        isEnableLoadMore = false
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mAdapter?.setOnItemChildClickListener(this)
        //已选ui
        mAdapter?.addChildClickViewIds(R.id.albumFolderSelector)
    }

    override fun onItemChildClick(
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
    ) {
        // With no selector registered, taps are dropped.
        albumFolderSelector?.onSelector(position)
    }

    override fun onNetRequest() {}

    private var albumFolderSelector: AlbumFolderSelector? = null
    fun setAlbumFolderSelector(listener: AlbumFolderSelector?) {
        albumFolderSelector = listener
    }

    /**
     * Host callback that receives the adapter position of the tapped folder selector.
     */
    interface AlbumFolderSelector {
        fun onSelector(position: Int)
    }

}
