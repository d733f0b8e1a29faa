package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

// Actual implementation, not a SAM conversion.
private class ItemTypeAtIndex(
    private val contentType: (Task) -> Any?,
    private val items: List<Task>,
) : (Int) -> Any? {
    /**
     * The content type may be null. index must be valid in items.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
