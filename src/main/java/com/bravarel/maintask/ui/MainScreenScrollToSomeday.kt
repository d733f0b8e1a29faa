/*
 * Handles a request to jump to the someday section: it scrolls only when that section has tasks,
 * and calls the completion callback whenever the request is set.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.lazy.LazyListState
import com.bravarel.maintask.data.Task

private suspend fun MainScreenScrollToSomeday(
    scrollToSomeday: Boolean,
    aFaireUnJour: List<Task>,
    listState: LazyListState,
    activeTasks: List<Task>,
    onScrolledToSomeday: () -> Unit
) {
    if (scrollToSomeday) {
        // The someday section starts right after the active tasks.
        if (aFaireUnJour.isNotEmpty()) {
            listState.scrollToItem(activeTasks.size)
        }
        onScrolledToSomeday()
    }
}
