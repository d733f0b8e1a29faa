package com.bravarel.maintask.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.viewmodel.TaskViewModel
import kotlinx.coroutines.CoroutineScope

/** Une modification vient d'être enregistrée : élit la tâche modifiée pour la montrer là
 * où elle se trouve désormais dans la liste. */
internal class JustEditedTaskLambda(private val tasks: List<Task>?, private val viewModel: TaskViewModel, private val justEditedTask: State<Task?>, private val pendingRevealId: MutableState<Int?>) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val edited = justEditedTask.value ?: return
        // Uses equality with the edited Task, not just the id, so an older copy of the task in the
        // list does not match.
        val stillInList = (tasks ?: emptyList()).any { it == edited }
        // Returns without consuming, so the signal stays set until the list holds the edited task.
        if (!stillInList) return
        pendingRevealId.value = edited.id
        viewModel.consumeJustEditedTask()
    }
}
