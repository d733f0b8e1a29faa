/*
 * Reveals an edited task once the list holds a task equal to it, then consumes the event; until
 * then the event stays pending.
 */
package com.bravarel.maintask.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.viewmodel.TaskViewModel

private suspend fun MainScreenJustEditedEffect(
    tasks: List<Task>?,
    viewModel: TaskViewModel,
    justEditedTask: State<Task?>,
    pendingRevealId: MutableState<Int?>
) {
    val edited = justEditedTask.value ?: return
    if ((tasks ?: emptyList()).any { it == edited }) {
        pendingRevealId.value = edited.id
        viewModel.consumeJustEditedTask()
    }
}
