/*
 * Maps a lazy list index to the content type of the task at that index.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

internal class MainScreenItemContentType(
    private val contentType: (Task) -> Any?,
    private val items: List<Task>
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
