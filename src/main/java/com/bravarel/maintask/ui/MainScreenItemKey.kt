package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

// Le lambda prend en paramètre l'index (Int) du LazyListScope.items.
internal class MainScreenItemKey(
    private val key: (Task) -> Any,
    private val items: List<Task>
) : (Int) -> Any {
    /**
     * Keys must be unique across items; a duplicate key makes the lazy list throw.
     */
    override fun invoke(it: Int): Any = key(items[it])
}
