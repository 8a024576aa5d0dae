package com.oblarix.core.almost

/**
 * An item of a multi-type list; itemType picks the provider that shows it.
 */
interface JinNewMultiItemEntity {
    val itemType: Int
}
