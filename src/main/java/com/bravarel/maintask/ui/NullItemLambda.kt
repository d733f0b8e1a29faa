/*
 * A single function object that ignores its argument and always returns null.
 */
package com.bravarel.maintask.ui

object NullItemLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
