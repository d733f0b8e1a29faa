package com.bravarel.maintask.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.bravarel.maintask.data.Task
import com.bravarel.maintask.viewmodel.TaskViewModel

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
    @Composable
    operator fun invoke() {
        // Reading .value during composition makes the slot recompose, and swap card types,
        // whenever swiping is toggled.
        val swipeEnabled = swipeEnabledState.value
        if (swipeEnabled) {
            val hasChecklist = task.id in checklistTaskIds
            // A task counts as fading only when its leaving entry has done set to true. A missing
            // entry means no fade. Alpha is passed as a lambda, so it is read when the card calls
            // it.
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
            val hasChecklist = task.id in checklistTaskIds
            // This takes the same inputs as the swipeable branch, but the alpha lambda goes to
            // cardAlpha instead of onChangeIntensity.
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
