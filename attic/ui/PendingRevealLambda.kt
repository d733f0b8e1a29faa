package com.bravarel.maintask.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.TaskRules
import com.bravarel.maintask.viewmodel.TaskViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Révélation d'une tâche : si un filtre (catégorie, aujourd'hui, recherche) la masque, on
 * retire ce filtre et on attend le prochain passage. Sinon on défile jusqu'à la tâche si
 * elle n'est pas entièrement visible, puis on la met en surbrillance. Si elle n'est pas
 * trouvable (supprimée entre-temps), le signal est tout de même consommé.
 */
internal class PendingRevealLambda(private val tasks: List<Task>?, private val viewModel: TaskViewModel, private val checklistLabels: Map<Int, List<String>>, private val sections: TaskListSections, private val listState: LazyListState, private val pendingRevealId: MutableState<Int?>, private val selectedCategory: State<String?>, private val todayFilter: State<Boolean>, private val searchQuery: MutableState<String>, private val searchActive: MutableState<Boolean>, private val highlightedTaskId: MutableState<Int?>, private val highlightRun: MutableIntState) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val taskId = pendingRevealId.value ?: return
        val task = (tasks ?: emptyList()).firstOrNull { it.id == taskId }
        // A task that is no longer in the list clears the request instead of leaving it pending.
        if (task == null) {
            pendingRevealId.value = null
            return
        }
        // Each filter branch removes one filter and returns with pendingRevealId still set. The
        // next pass checks the remaining filters.
        if (selectedCategory.value != null && task.iconKey != selectedCategory.value) {
            // On retire le filtre de catégorie qui masque la tâche ; le prochain passage
            // dans le lambda trouve la tâche et fait l'élection.
            viewModel.setCategoryFilter(null)
            return
        }
        if (todayFilter.value && !TaskRules.isDueToday(task, System.currentTimeMillis())) {
            viewModel.setTodayFilter(false)
            return
        }
        if (!TaskListSections.matchesSearch(task, searchQuery.value, checklistLabels)) {
            // Clearing the query alone would leave the search active, so both are reset.
            searchQuery.value = ""
            searchActive.value = false
            return
        }
        // A null index skips scrolling and highlighting, but the request is still cleared below.
        val target = sections.indexOf(taskId)
        if (target != null) {
            // Pas de défilement quand la ligne est déjà entièrement visible.
            val layout = listState.layoutInfo
            val isVisible = layout.visibleItemsInfo.firstOrNull { it.key == taskId }?.let {
                // Fully visible means both the start and the end of the row lie within the
                // viewport offsets.
                it.offset >= layout.viewportStartOffset && it.offset + it.size <= layout.viewportEndOffset
            } ?: false

            if (!isVisible) {
                // Défile de façon à placer l'élément qui précède la tâche en tête de liste.
                listState.animateScrollToItem((target - 1).coerceAtLeast(0))
            }
            // Élection posée après le défilement. Le compteur réarme la surbrillance à
            // chaque élection, y compris sur la même tâche.
            highlightedTaskId.value = taskId
            // A changed counter restarts the highlight even when the same id is chosen again.
            highlightRun.intValue = highlightRun.intValue + 1
        }
        // Runs after animateScrollToItem returns, because that call suspends until the scroll
        // finishes.
        pendingRevealId.value = null
    }
}
