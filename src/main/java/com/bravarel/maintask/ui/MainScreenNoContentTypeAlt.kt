/*
 * Like its sibling, returns null for any argument it is given.
 */
package com.bravarel.maintask.ui

internal object MainScreenNoContentTypeAlt : (Any) -> Any? {
    override fun invoke(it: Any): Any? = null
}
