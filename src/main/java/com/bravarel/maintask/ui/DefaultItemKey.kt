package com.bravarel.maintask.ui

/**
 * Default provider for Lazy list items: returns null for every item.
 */
internal object DefaultItemKey : (Any?) -> Any? {
    /**
     * Null means no item-specific key is supplied for any item.
     */
    override fun invoke(item: Any?): Any? = null
}
