/*
 * Shows the task at the given index inside MovingListItem, as MovingTaskItem does, but gives
 * TaskItemContent the view model in place of a done-with-undo callback.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.bravarel.maintask.data.Task
import com.bravarel.maintask.viewmodel.TaskViewModel

@Composable
fun LazyItemScope.MovingTaskItemWithViewModel(
    index: Int,
    items: List<Task>,
    checklistTaskIds: Set<Int>,
    onEditTask: (Int) -> Unit,
    viewModel: TaskViewModel,
    editFromIcon: (Task) -> Unit,
    highlightedTaskId: MutableState<Int?>,
) {
    val task = items[index]
    // Passes this item's receiving LazyItemScope on to MovingListItem.
    MovingListItem(scope = this) {
        TaskItemContent(
            checklistTaskIds = checklistTaskIds,
            task = task,
            onEditTask = onEditTask,
            viewModel = viewModel,
            editFromIcon = editFromIcon,
            highlightedTaskId = highlightedTaskId,
        )
    }
}
