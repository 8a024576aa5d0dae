package com.oblarix.core.almost.basic

import android.content.Context
import android.view.View
import com.oblarix.core.almost.JinBaseMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Shows the items of one type in a JinBaseMultiAdapter: its layout, how to bind an item, and what
 * a tap on one of its child views (addChildClickViewIds) does.
 */
abstract class JinBaseItemProvider<T, VH : BaseViewHolder> {
    lateinit var context: Context

    /** The adapter this provider was added to. */
    var adapter: JinBaseMultiAdapter<*, *>? = null

    val childClickViewIds = ArrayList<Int>()

    abstract fun getItemViewType(): Int

    abstract fun getLayoutId(): Int

    abstract fun convert(helper: VH?, item: T)

    open fun onChildClick(helper: BaseViewHolder, view: View, data: T, position: Int) {}

    open fun onViewAttachedToWindow(holder: VH) {}

    fun addChildClickViewIds(vararg ids: Int) {
        ids.forEach { childClickViewIds.add(it) }
    }
}
