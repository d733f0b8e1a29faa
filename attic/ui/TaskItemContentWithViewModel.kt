/*
 * Supplies the content for one row of a lazy task list by index and passes the looked-up task to
 * TaskCard. Unlike the version with a mark-done callback, it passes an empty mark-done action and
 * sends restoreTask for that task to the view model through the card's viewModel slot. The
 * checklist flag comes from set membership.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.viewmodel.TaskViewModel

internal class TaskItemContentWithViewModel(
    private val items: List<Task>,
    private val checklistTaskIds: Set<Int>,
    private val onEditTask: (Task) -> Unit,
    private val viewModel: TaskViewModel,
    private val editFromIcon: (Task) -> Unit,
    private val highlightedTaskIdDelegate: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Each lambda captures this row's task, so a tap acts on the task that was shown even if
        // items changes later.
        items[index].let { taskCopy ->
            TaskCard(
                task = taskCopy,
                onMarkDone = {},
                onEdit = { onEditTask(taskCopy) },
                null,
                viewModel = { viewModel.restoreTask(taskCopy) },
                hasLinkedChecklist = checklistTaskIds.contains(taskCopy.id),
                isHighlighted = highlightedTaskIdDelegate.value == taskCopy.id,
                editFromIcon = { editFromIcon(taskCopy) }
            )
        }
    }
}
