/*
 * Manages a horizontal row of picture slots that starts as 20 null entries, where a null slot
 * shows as empty. Picking an image fills the tapped slot or the first empty one.
 * mCurrentAlbumFiles mirrors the filled slots so the same entity is not added twice, and mCallback
 * fires after each pick or delete. uploadImg uploads the filled slots' paths in slot order.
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
import java.util.ArrayList
import java.util.LinkedHashSet
import kotlin.math.abs

class ChargeFragmentFooterViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), OnItemChildClickListener {
    companion object {
        private const val TAG = "ChargeFragmentFooterVie"
        private const val maxPicItem = 20
    }

    var attachFragment: TinBaseFragment? = null
    private var mImageLs: RecyclerView? = null
    private var mAdapter: TinsBaseQuickAdapter<PickUpMediaEntity>? = null
    /**
     * Relies on PickUpMediaEntity equality: add returns false for an entity already present, and
     * that is how duplicates are turned away.
     */
    private val mCurrentAlbumFiles: MutableSet<PickUpMediaEntity?> = LinkedHashSet()

    /**
     * Free slots: with 3 filled, abs(3 - 20) is 17; with 20 filled it is 0, and the picker no
     * longer opens.
     */
    private fun currentAvailableCount(): Int {
        return abs(getImgSize() - maxPicCount())
    }

    /**
     * Returns the first empty slot's index, or -1 when every slot is filled.
     */
    private fun nullIndex(): Int {
        for (index in 0 until (mAdapter?.itemCount ?: 0)) {
            if (mAdapter?.getItem(index) == null) {
                return index
            }
        }
        return -1
    }

    /**
     * After clear the adapter holds one empty slot, not the 20 that initView adds.
     */
    fun clear() {
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        mAdapter?.addData(null as PickUpMediaEntity?)
    }

    private fun maxPicCount(): Int {
        return maxPicItem
    }

    override fun getLayoutId(): Int {
        return R.layout.tingle_chanel_charge_fragment_footer_view_holder
    }

    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.run {
            layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        }
        mImageLs?.setHasFixedSize(true)
        mAdapter = object : TinsBaseQuickAdapter<PickUpMediaEntity>(R.layout.tingle_chanel_charge_fragment_money_type_albun) {
            override fun convert(holder: TinsBaseViewHolder?, item: PickUpMediaEntity?) {
                super.convert(holder, item)
                onItemConvert(holder,item)
            }
        }

        // Pre-fills every slot with null so the row shows 20 empty places to tap.
        repeat(maxPicCount()) {
            mAdapter?.addData(null as PickUpMediaEntity?)
        }

        mImageLs?.adapter = mAdapter
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    private fun onItemConvert(holder: TinsBaseViewHolder?, item: PickUpMediaEntity?) {
        // A null slot hides the picture and delete views; a filled slot loads its local path into
        // the picture.
        holder?.setJsVisible(R.id.mPic, item != null)?.setJsVisible(R.id.mDelete, item != null)
            ?.setImageLocalUrl(R.id.mPic, item?.path)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.mDelete -> {
                // The slot empties, and its picture may be picked again.
                mCurrentAlbumFiles.remove(mAdapter?.getItem(position))
                // Setting null keeps the slot count unchanged, so the positions of the other
                // pictures do not shift.
                mAdapter?.setData(position, null as PickUpMediaEntity?)
                mCallback?.invoke()
            }
            R.id.my_send_issue_pic -> {
                // position is captured here and used later in the pick callback, after the picker
                // returns.
                if (DebouncingUtils.isValid(view) && currentAvailableCount() > 0) {
                    Tingle.onPickUpMedia().setCallback(object : CopyManager.CopyCallback {
                        override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                            // A failed pick, a null entity or one already in the set changes
                            // nothing and skips mCallback.
                            if (success && mEntity != null && mCurrentAlbumFiles.add(mEntity)) {
                                if (mAdapter?.getItem(position) != null) {
                                    // Replacing a filled slot: the old entity leaves the set so it
                                    // may be picked again.
                                    mCurrentAlbumFiles.remove(mAdapter?.getItem(position))
                                    mAdapter?.setData(position, mEntity)
                                } else {
                                    // An empty tapped slot still fills the first empty slot:
                                    // tapping slot 5 while slot 2 is empty fills slot 2.
                                    val index = nullIndex()
                                    if (index >= 0) {
                                        mAdapter?.setData(index, mEntity)
                                    } else {
                                        mAdapter?.setData(position, mEntity)
                                    }
                                }
                                mCallback?.invoke()
                            }
                        }
                    }).startPickUpImage(mContext as AppCompatActivity)
                }

            }
        }
    }

    /**
     * Collects non-null paths in slot order and skips empty slots, so with slots 0 and 3 filled,
     * two paths are sent.
     */
    fun uploadImg(res: (List<String>) -> Unit) {
        val fileLs = ArrayList<String>()
        for (index in 0 until (mAdapter?.itemCount ?: 0)) {
            val img = mAdapter?.getItem(index)
            if (img != null) {
                fileLs.add(img.path)
            }
        }
        UploadImgUtil.instance.onUploadImg(mContext, fileLs, attachFragment?.lifecycleScope) { it ->
            res.invoke(
                if (it.size >= fileLs.size) {
                    it
                } else {
                    emptyList()
                }
            )
        }

    }

    fun getImgSize(): Int {
        return (0 until (mAdapter?.itemCount ?: 0))
            .filter { mAdapter?.getItem(it) != null }.size

    }

    /**
     * Invoked after a delete or a successful pick, but not after clear.
     */
    var mCallback: (() -> Unit)? = null
}
