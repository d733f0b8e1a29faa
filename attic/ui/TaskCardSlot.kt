/*
 * Renders a single task as either a swipeable or a fixed card, in two forms: a composable function
 * that takes the swipe flag plus lambdas yielding current values, and a class that captures state
 * holders and reads them when invoked. Both derive checklist, highlight and fading flags from the
 * task id and wire the same task-bound callbacks into whichever card is chosen.
 */
package com.bravarel.maintask.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.bravarel.maintask.data.Task
import com.bravarel.maintask.viewmodel.TaskViewModel
import androidx.compose.runtime.State

/**
 * Values arrive as lambdas and are read here during composition.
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
    // The isDueToday badge is fed from membership in the set returned by doneTodayIds.
    val dueBadge = doneTodayIds().contains(task.id)
    // The lambda is invoked twice, once for the null check and once for the comparison, and the
    // card is highlighted only when it yields this task's id.
    val isHighlighted = highlightedTaskId() != null && task.id == highlightedTaskId()
    // A missing map entry gives null, so only tasks with an entry whose done flag is true count as
    // leaving.
    val isLeaving = leavingTasks()[task.id]?.done == true
    val markDone = { markDoneWithUndo(task) }
    val openCard = { openTask(task) }
    val editCard = { editFromIcon(task) }

    // Both branches pass identical arguments, and canSwipe only picks the card type.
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

/**
 * Renders [task]'s card, swipeable when swiping is enabled, reading the highlight
 * and leaving flags from their state holders.
 */
internal class TaskCardSlot(
    private val checklistTaskIds: Set<Int>,
    private val task: Task,
    private val markDoneWithUndo: (Task) -> Unit,
    private val openTask: (Task) -> Unit,
    private val editFromIcon: (Task) -> Unit,
    private val swipeEnabledState: MutableState<Boolean>,
    private val highlightedTaskIdState: MutableState<Int?>,
    private val leavingTasksState: State<Map<Int, TaskViewModel.LeavingTask>>,
    private val cardFades: CardFades,
) {
    /**
     * Calls the class like a composable, so a caller can hold the slot and draw it later.
     */
    @Composable
    operator fun invoke() {
        // Reading the state's value inside composition makes this slot recompose when swiping is
        // toggled.
        val swipeEnabled = swipeEnabledState.value
        if (swipeEnabled) {
            val hasChecklist = task.id in checklistTaskIds
            // Here the fade lambda goes in as onChangeIntensity, while the fixed card below
            // receives it as cardAlpha.
            SwipeableTaskCard(
                task = task,
                onMarkDone = { markDoneWithUndo(task) },
                onEditTask = { openTask(task) },
                shareUrl = null,
                hasChecklist = hasChecklist,
                isHighlighted = highlightedTaskIdState.value == task.id,
                onEditCategory = { editFromIcon(task) },
                onChangeIntensity = { cardFades.alpha(task.id) },
                isFading = leavingTasksState.value[task.id]?.done == true,
            )
        } else {
            // The checklist lookup is repeated per branch, and both branches read the highlight
            // and leaving states the same way.
            val hasChecklist = task.id in checklistTaskIds
            TaskCard(
                task = task,
                onMarkDone = { markDoneWithUndo(task) },
                onEditTask = { openTask(task) },
                shareUrl = null,
                hasChecklist = hasChecklist,
                isHighlighted = highlightedTaskIdState.value == task.id,
                onEditCategory = { editFromIcon(task) },
                cardAlpha = { cardFades.alpha(task.id) },
                isFading = leavingTasksState.value[task.id]?.done == true,
            )
        }
    }
}
