package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

// Actual implementation, not a SAM conversion.
private class ItemKeyAtIndex(private val key: (Task) -> Any, private val items: List<Task>) :
    (Int) -> Any {
    /**
     * index must be a valid position in items, or this throws.
     */
    override fun invoke(index: Int) = key(items[index])
}
