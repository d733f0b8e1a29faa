/*
 * Supplies the content for one row of a lazy task list by index. It looks the task up in the held
 * list and passes it to TaskCard, binding the mark-done, edit and icon-edit callbacks to that
 * task. The highlight flag reads the shared mutable state during composition, so changing that
 * state recomposes the affected rows.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.bravarel.maintask.data.Task

internal class TaskItemContent(
    private val items: List<Task>,
    private val checklistTaskIds: Set<Int>,
    private val markDoneWithUndo: (Task) -> Unit,
    private val onEditTask: (Task) -> Unit,
    private val editFromIcon: (Task) -> Unit,
    private val highlightedTaskIdDelegate: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items; otherwise the list lookup throws
        // IndexOutOfBoundsException.
        items[index].let { quest ->
            TaskCard(
                task = quest,
                onMarkDone = { markDoneWithUndo(quest) },
                onEdit = { onEditTask(quest) },
                null,
                hasLinkedChecklist = checklistTaskIds.contains(quest.id),
                isHighlighted = highlightedTaskIdDelegate.value == quest.id,
                editFromIcon = { editFromIcon(quest) }
            )
        }
    }
}
