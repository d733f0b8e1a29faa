/*
 * Turns a per-task key function into an index-based one by reading items[index] first.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

internal class ItemKeyFunctionAlt(
    private val key: (Task) -> Any,
    private val items: List<Task>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
