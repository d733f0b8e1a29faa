/*
 * Turns a content-type function for one item into a lookup by position in items.
 */
package com.bravarel.maintask.ui

class ContentTypeAt11(private val contentType: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
