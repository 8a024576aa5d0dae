/*
 * Shows a horizontal row of image slots, starting as three empty ones, where tapping a slot opens
 * the media picker and the picked image fills a slot. The adapter holds nullable entities, so an
 * empty slot is a null item, and the counting, search and upload methods all scan it for nulls.
 * initView must run first, since until then the adapter is null and the other methods see no
 * items.
 */
package com.oblarix.sdk.utils.view_poss

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblarix.core.TinBaseFragment
import com.oblarix.core.recycler_adapter.TinsBaseQuickAdapter
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder
import com.oblarix.core.widgets.abs_view_panel.AbsViewPanel
import com.oblarix.sdk.R
import com.oblarix.sdk.album.utils.setImageLocalUrl
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.blankj.utilcode.util.DebouncingUtils
import com.oblarix.sdk.tingle.Tingle
import com.oblarix.sdk.utils.UploadImgUtil
import com.oblarix.sdk.utils.pick_up_media.CopyManager
import com.oblarix.sdk.utils.pick_up_media.PickUpMediaEntity
import kotlin.math.abs

class MyIssueSendViewPanel(context: Context,
                           mParentView: ViewGroup
)
    : AbsViewPanel(context, mParentView), OnItemChildClickListener {

    private var mAdapter: TinsBaseQuickAdapter<PickUpMediaEntity>? = null
    private var mImageLs: RecyclerView? = null

    var attachFragment: TinBaseFragment? = null

    /**
     * Entities currently shown in slots; add returns false for an entity already present, which
     * makes the pick callback ignore a repeated pick.
     */
    private val mCurrentAlbumFiles: MutableSet<PickUpMediaEntity> = mutableSetOf()

    /**
     * Free slots out of the maximum: with 1 image, abs(1 - 3) = 2; with all 3 filled it is 0, so a
     * tap on any slot does nothing.
     */
    private fun currentAvailableCount() = abs(getImgSize() - maxPicCount())

    // Index of the first empty image slot, or -1 if all slots are filled
    private fun nullIndex(): Int {
        for (i in 0 until (mAdapter?.itemCount ?: 0)) {
            if (null == mAdapter?.getItem(i)) return i
        }
        return -1
    }

    private fun onItemConvert(helper: TinsBaseViewHolder?, item: PickUpMediaEntity?) {
        helper?.setJsVisible(R.id.mPic, item != null)
            ?.setImageLocalUrl(R.id.mPic, item?.path)
    }


    private fun maxPicCount(): Int {
        return 3
    }

    fun clear() {
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        // Leaves one empty slot, whereas initView starts with maxPicCount empty slots.
        mAdapter?.addData(null as PickUpMediaEntity?)
    }

    fun getImgSize(): Int {
        var size = 0
        (0 until (mAdapter?.itemCount ?: 0)).forEach {
            // Counts filled slots only; for [image, null, image] the result is 2.
            if (null != mAdapter?.getItem(it)) size++
        }
        return size
    }


    override fun getLayoutId() = R.layout.tingle_chanel_my_issue_send_view_holder

    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)
        mAdapter = object : TinsBaseQuickAdapter<PickUpMediaEntity>(
            R.layout.tingle_chanel_my_issue_send_fragment_item_album
        ) {
            override fun convert(helper: TinsBaseViewHolder, item: PickUpMediaEntity?) {
                super.convert(helper, item)
                onItemConvert(helper, item)
            }
        }
        (0 until maxPicCount()).forEach {
            // Seeds the empty slots as null items, which later picks overwrite in place through
            // setData.
            mAdapter?.addData(null as PickUpMediaEntity?)
        }
        mImageLs?.adapter = mAdapter
        // Taps on these child views reach onItemChildClick with the slot position.
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT
        return params
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View, position: Int) {
        when (view.id) {
            R.id.mDelete -> {
                // Empties the slot; its picture can then be picked again.
                mAdapter?.getItem(position)?.let {
                    mCurrentAlbumFiles.remove(it)
                    mAdapter?.setData(position, null as PickUpMediaEntity?)
                }
            }
            R.id.my_send_issue_pic -> {
                // Returns early on taps that DebouncingUtils rejects, so rapid taps do not open
                // the picker twice.
                if (!DebouncingUtils.isValid(view)) return
                if (currentAvailableCount()<=0) return

                Tingle.onPickUpMedia().setCallback(object : CopyManager.CopyCallback {
                    override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                        if (success && null!=mEntity && mCurrentAlbumFiles.add(mEntity)) {
                            // Replace the tapped image, otherwise fill the first empty slot
                            mAdapter?.getItem(position)?.let {
                                // The old entity leaves the set so it can be picked again; because
                                // let is inline, this return leaves onFinished and skips the
                                // empty-slot search.
                                mCurrentAlbumFiles.remove(it)
                                mAdapter?.setData(position, mEntity)
                                return
                            }
                            nullIndex().let {
                                // When no slot is empty, the tapped position is overwritten.
                                if (it>=0) mAdapter?.setData(it, mEntity)
                                else mAdapter?.setData(position, mEntity)
                            }
                        }
                    }
                }).startPickUpImage(mContext as AppCompatActivity)
            }
        }
    }

    fun uploadImg(res: (List<String>)->Unit) {
        val list = arrayListOf<String>()
        (0 until (mAdapter?.itemCount ?: 0)).forEach {
            mAdapter?.getItem(it)?.let { item ->
                list.add(item.path ?: "")
            }
        }
        // mContext!! throws if the context is null, and the scope passed is null when no fragment
        // is attached.
        UploadImgUtil.getInstance().onUploadImg(
            mContext!!,
            list,
            attachFragment?.lifecycleScope
        ) {
            // Results are all or nothing: with 3 paths and only 2 results, the caller gets an
            // empty list.
            res.invoke(if (it.size<list.size) {
                listOf()
            } else it)
        }
    }
}
