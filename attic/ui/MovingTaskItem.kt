/*
 * Shows the task at the given index inside MovingListItem and passes the checklist ids, the
 * callbacks and the shared highlighted-id state to MovingListItemContent unchanged.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.bravarel.maintask.data.Task

/**
 * One item of the moving list whose card can mark the task done with undo.
 */
@Composable
fun LazyItemScope.MovingTaskItem(
    index: Int,
    items: List<Task>,
    checklistTaskIds: Set<Int>,
    markDoneWithUndo: (Task) -> Unit,
    onEditTask: (Int) -> Unit,
    editFromIcon: (Task) -> Unit,
    highlightedTaskId: MutableState<Int?>,
) {
    // The index must lie within items, or this lookup throws before anything is drawn.
    val task = items[index]
    MovingListItem(scope = this) {
        MovingListItemContent(
            checklistTaskIds = checklistTaskIds,
            task = task,
            markDoneWithUndo = markDoneWithUndo,
            onEditTask = onEditTask,
            editFromIcon = editFromIcon,
            highlightedTaskId = highlightedTaskId,
        )
    }
}
