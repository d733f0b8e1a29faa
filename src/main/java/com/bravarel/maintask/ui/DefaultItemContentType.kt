package com.bravarel.maintask.ui

/** Default content type: null for every item. */
internal object DefaultItemContentType : (Any?) -> Any? {
    /**
     * Every item shares the same null content type.
     */
    override fun invoke(item: Any?): Any? = null
}
