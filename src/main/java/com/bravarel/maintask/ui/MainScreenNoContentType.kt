/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.bravarel.maintask.ui

internal object MainScreenNoContentType : (Any) -> Any? {
    override fun invoke(it: Any): Any? = null
}
