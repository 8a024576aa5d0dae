package com.oblarix.core.almost

import com.oblarix.core.almost.basic.JinBaseItemProvider
import com.oblarix.core.recycler_adapter.TinsBaseViewHolder

/**
 * Supplies the providers of a JinBaseMultiAdapter, one per item type.
 */
interface JinBaseMultiProviders {
    fun listItemProvider(): List<JinBaseItemProvider<out JinNewMultiItemEntity, TinsBaseViewHolder>>
}
