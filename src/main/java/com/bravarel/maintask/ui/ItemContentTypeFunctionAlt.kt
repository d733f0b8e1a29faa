/*
 * Turns a per-task content-type function into an index-based one by reading items[index] first.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

internal class ItemContentTypeFunctionAlt(
    private val contentType: (Task) -> Any?,
    private val items: List<Task>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
