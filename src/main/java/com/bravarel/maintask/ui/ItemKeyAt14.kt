/*
 * Turns a key function for one item into a lookup by position in items.
 */
package com.bravarel.maintask.ui

class ItemKeyAt14(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
