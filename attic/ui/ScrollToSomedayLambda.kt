package com.bravarel.maintask.ui

import androidx.compose.foundation.lazy.LazyListState
import com.bravarel.maintask.data.Task
import kotlinx.coroutines.CoroutineScope

/** Sur demande, fait défiler la liste jusqu'à la section « À faire un jour » quand elle
 * n'est pas vide, puis signale que le défilement est fait. */
internal class ScrollToSomedayLambda(private val scrollToSomeday: Boolean, private val aFaireUnJour: List<Task>, private val listState: LazyListState, private val activeTasks: List<Task>, private val onScrolledToSomeday: () -> Unit) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // When scrollToSomeday is false nothing happens, and the callback is not called.
        if (scrollToSomeday) {
            if (aFaireUnJour.isNotEmpty()) {
                // La section commence juste après les tâches actives (index activeTasks.size).
                listState.scrollToItem(activeTasks.size)
            }
            // Called even when the section is empty, so the request is always acknowledged.
            onScrolledToSomeday()
        }
    }
}
