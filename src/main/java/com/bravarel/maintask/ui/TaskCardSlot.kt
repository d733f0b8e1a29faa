package com.bravarel.maintask.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.bravarel.maintask.data.Task
import com.bravarel.maintask.viewmodel.TaskViewModel

/**
 * Picks the swipeable or plain card for one task and passes both the same task-bound callbacks and
 * flags.
 */
@Composable
internal fun TaskCardSlot(
    task: Task,
    checklistTaskIds: Set<Int>,
    canSwipe: Boolean,
    doneTodayIds: () -> Set<Int>,
    highlightedTaskId: () -> Int?,
    leavingTasks: () -> Map<Int, TaskViewModel.LeavingTask>,
    snoozingTaskId: MutableState<Int?>,
    cardFades: CardFades,
    markDoneWithUndo: (Task) -> Unit,
    openTask: (Task) -> Unit,
    editFromIcon: (Task) -> Unit
) {
    val inChecklist = checklistTaskIds.contains(task.id)
    val dueBadge = doneTodayIds().contains(task.id)
    // True only when a highlighted id exists and equals this task's id.
    val isHighlighted = highlightedTaskId() != null && task.id == highlightedTaskId()
    // False when the task has no leaving entry or that entry's done is not true.
    val isLeaving = leavingTasks()[task.id]?.done == true
    val markDone = { markDoneWithUndo(task) }
    val openCard = { openTask(task) }
    val editCard = { editFromIcon(task) }

    // Managing reminders writes this task's id into the shared snoozingTaskId, so it holds at most
    // one task at a time.
    if (canSwipe) {
        SwipeableTaskCard(
            task = task,
            onMarkDone = markDone,
            onOpenTask = openCard,
            onManageReminders = { snoozingTaskId.value = task.id },
            isDueToday = dueBadge,
            hasChecklist = inChecklist,
            isHighlighted = isHighlighted,
            onEditClick = editCard,
            cardAlpha = { cardFades.alpha(task.id) },
            isLeaving = isLeaving
        )
    } else {
        TaskCard(
            task = task,
            onMarkDone = markDone,
            onOpenTask = openCard,
            onManageReminders = { snoozingTaskId.value = task.id },
            isDueToday = dueBadge,
            hasChecklist = inChecklist,
            isHighlighted = isHighlighted,
            onEditClick = editCard,
            cardAlpha = { cardFades.alpha(task.id) },
            isLeaving = isLeaving
        )
    }
}
