package com.oblarix.core.utils.listview_adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * A ListView adapter over the given list, one layout per row; subclasses bind each row in
 * convert. The list is used as given, so changes made to it show after notifyDataSetChanged.
 */
abstract class CommonListviewAdapter<T>(
    protected val mContext: Context,
    private val mLayoutId: Int,
    protected val mData: MutableList<T>
) : BaseAdapter() {

    abstract fun convert(viewHolder: ListviewViewHolder?, item: T?, position: Int)

    override fun getCount(): Int = mData.size

    override fun getItem(position: Int): T? = mData.getOrNull(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder = ListviewViewHolder.get(mContext, convertView, parent, mLayoutId)
        convert(holder, getItem(position), position)
        return holder.itemView
    }

    /** Replaces all rows with the list. */
    fun replace(list: List<T>) {
        mData.clear()
        mData.addAll(list)
        notifyDataSetChanged()
    }

    /** Appends the list's rows. */
    fun addAll(list: List<T>) {
        mData.addAll(list)
        notifyDataSetChanged()
    }
}
