/*
 * Banner adapter that turns PresentPackBannerBean items into full-size image pages and reports
 * taps through an ItemClick listener. addAll replaces the whole data set and notifies the banner.
 * Each bound image forwards its own bean to whatever listener setItemClick last installed.
 */
package com.oblarix.sdk.gift_in.sub_page.bag

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.oblarix.core.utils.netUrl
import com.oblarix.sdk.R
import com.oblarix.sdk.gift_in.sub_page.bag.bean.PresentPackBannerBean
import com.youth.banner.adapter.BannerAdapter

class PresentPackHeaderAdapter(
        data: List<PresentPackBannerBean>?,
        val context: Context
) : BannerAdapter<PresentPackBannerBean, PresentPackHeaderAdapter.GiftBagHeaderViewHolder>(data) {

    class GiftBagHeaderViewHolder(
            view: View
    ) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.mImage)
    }

    interface ItemClick {
        fun onItemClick(data: PresentPackBannerBean?)
    }

    private var layoutInflater: LayoutInflater? = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    private var mItemClick: ItemClick? = null

    fun setItemClick(mItemClick: ItemClick?) {
        this.mItemClick = mItemClick
    }

    fun addAll(c: Collection<PresentPackBannerBean>?) {
        // Clearing comes first, so a null collection empties the banner instead of keeping the old
        // items; notifyDataSetChanged then rebinds every page.
        mDatas.clear()
        if (c != null) {
            mDatas.addAll(c)
        }
        notifyDataSetChanged()
    }

    override fun onBindView(
            holder: GiftBagHeaderViewHolder?,
            data: PresentPackBannerBean?,
            position: Int,
            size: Int
    ) {
        // A missing image URL becomes an empty string. The click lambda captures this page's bean
        // and reads mItemClick only when tapped, so a listener set after binding still receives
        // the tap.
        holder?.imageView?.netUrl(data?.images ?: "")
        holder?.imageView?.setOnClickListener {
            mItemClick?.onItemClick(data)
        }
    }

    override fun onCreateHolder(
            parent: ViewGroup?,
            viewType: Int
    ): GiftBagHeaderViewHolder {
        val view = layoutInflater?.inflate(
                R.layout.tingle_gift_bag_fragment_header_list_item,
                parent,
                false
        ) ?: View(context)
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so each page fills the banner in both
        // directions.
        view.layoutParams = ViewGroup.LayoutParams(
                -1,
                -1
        )
        return GiftBagHeaderViewHolder(view)
    }
}
