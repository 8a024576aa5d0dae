/*
 * Multi-type adapter that builds a table from view type to provider once, at construction. Each
 * item's itemType is its view type. That type picks the provider to inflate the row in
 * onCreateDefViewHolder, to bind it in convert, and to hear attach events. Child clicks on a
 * provider's registered ids go to that provider only while the adapter has no child-click listener
 * of its own.
 */
package com.oblarix.core.almost

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.oblarix.core.TinBaseFragment
import com.oblarix.core.almost.basic.JinBaseItemProvider
import com.oblarix.core.recycler_adapter.TinsBaseQuickAdapter
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder

/**
 * A list of several item types: each item's itemType picks the provider that inflates and binds
 * its row. Taps on a provider's child views go to that provider unless the adapter has its own
 * child-click listener. It may be tied to the fragment that shows it (attachFragment).
 */
@Suppress("UNCHECKED_CAST")
abstract class JinBaseMultiAdapter<T : JinNewMultiItemEntity, P : JinBaseItemProvider<T, TinsBaseViewHolder>>(
    providers: JinBaseMultiProviders,
    data: MutableList<T>
) : TinsBaseQuickAdapter<T>(0, data) {

    /**
     * Keyed by each provider's getItemViewType; a later provider with the same type replaces the
     * earlier one.
     */
    private val mProviders = SparseArray<JinBaseItemProvider<T, TinsBaseViewHolder>>()

    var attachFragment: TinBaseFragment? = null
        private set

    /**
     * Runs once: each provider is told this adapter is its adapter and is filed under its view
     * type, through an unchecked cast to this adapter's T.
     */
    init {
        providers.listItemProvider().forEach {
            val provider = it as JinBaseItemProvider<T, TinsBaseViewHolder>
            provider.adapter = this
            mProviders.put(provider.getItemViewType(), provider)
        }
    }

    fun attachFragment(fragment: TinBaseFragment) {
        attachFragment = fragment
    }

    fun detachFragment() {
        attachFragment = null
    }

    private fun provider(viewType: Int): JinBaseItemProvider<T, TinsBaseViewHolder>? = mProviders.get(viewType)

    /**
     * The item's itemType must equal some provider's view type, or onCreateDefViewHolder throws
     * for it.
     */
    override fun getDefItemViewType(position: Int): Int = data[position].itemType

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): TinsBaseViewHolder {
        val provider = provider(viewType)
            ?: throw IllegalStateException("No provider for item type $viewType")
        // The provider's context is set each time a holder of its type is made, so it stays
        // uninitialised until the first such row is created.
        provider.context = parent.context
        return TinsBaseViewHolder(LayoutInflater.from(parent.context).inflate(provider.getLayoutId(), parent, false))
    }

    override fun bindViewClickListener(viewHolder: TinsBaseViewHolder, viewType: Int) {
        super.bindViewClickListener(viewHolder, viewType)
        // An adapter-wide child-click listener takes over: the providers' childClickViewIds are
        // then not wired at all.
        if (getOnItemChildClickListener() != null) return
        val provider = provider(viewType) ?: return
        provider.childClickViewIds.forEach { id ->
            viewHolder.itemView.findViewById<View>(id)?.setOnClickListener { v ->
                val position = viewHolder.bindingAdapterPosition - headerLayoutCount
                if (position in data.indices) {
                    provider.onChildClick(viewHolder, v, data[position], position)
                }
            }
        }
    }

    override fun convert(holder: TinsBaseViewHolder, item: T) {
        // A holder whose type has no provider is left unbound instead of failing.
        provider(holder.itemViewType)?.convert(holder, item)
    }

    override fun onViewAttachedToWindow(holder: TinsBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        provider(holder.itemViewType)?.onViewAttachedToWindow(holder)
    }
}
