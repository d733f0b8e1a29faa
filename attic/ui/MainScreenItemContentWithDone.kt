/*
 * Renders one row of a lazy task list by index, choosing a swipeable or a plain card from the
 * swipe state, and also gives each card a done-today flag and a snooze action. The instance is the
 * composable item lambda itself. Lists, sets and callbacks are fixed at construction, while the
 * swipe, done-today and highlight states are read during composition, so a change to any of them
 * recomposes the row. Both branches build identical arguments and differ only in the card type.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.bravarel.maintask.data.Task

// Contenu d'un élément de liste : carte balayable si le balayage est activé, sinon carte simple.
internal class MainScreenItemContentWithDone(
    private val items: List<Task>,
    private val checklistTaskIds: Set<Int>,
    private val markDoneWithUndo: (Task) -> Unit,
    private val openTask: (Task) -> Unit,
    private val snoozingTaskIdState: MutableState<Int?>,
    private val editFromIcon: (Task) -> Unit,
    private val swipeEnabledState: MutableState<Boolean>,
    private val doneTodayIdsState: State<Set<Int>>,
    private val highlightedTaskIdState: MutableState<Int?>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, it: Int) {
        // The index must be valid for items, otherwise this throws, so the lazy list's count must
        // equal items.size.
        val task = items[it]
        if (swipeEnabledState.value) {
            val isInChecklist = task.id in checklistTaskIds
            // Reading the set here ties the row to it: if the set gains 12, the row for task 12
            // recomposes with isDone true.
            val isDoneToday = task.id in doneTodayIdsState.value
            val isHighlighted = task.id == highlightedTaskIdState.value
            val onMarkDone = remember(markDoneWithUndo, task) { MainScreenMarkDone(markDoneWithUndo, task) }
            val onOpen = remember(openTask, task) { MainScreenOpenTask(openTask, task) }
            // The snooze wrapper is keyed on the state holder itself, not on the id it currently
            // holds, and it receives that holder so it can act on the shared snoozing id.
            val onSnooze = remember(snoozingTaskIdState, task) { MainScreenSnooze(task, snoozingTaskIdState) }
            val onEdit = remember(editFromIcon, task) { MainScreenEdit(editFromIcon, task) }
            SwipeableTaskCard(
                task = task,
                onMarkDone = onMarkDone,
                onOpen = onOpen,
                onSnooze = onSnooze,
                isDone = isDoneToday,
                isInChecklist = isInChecklist,
                isHighlighted = isHighlighted,
                onEdit = onEdit
            )
        } else {
            // This mirrors the swipe branch, so either card type gets the same flags and actions.
            val isInChecklist = task.id in checklistTaskIds
            val isDoneToday = task.id in doneTodayIdsState.value
            val isHighlighted = task.id == highlightedTaskIdState.value
            val onMarkDone = remember(markDoneWithUndo, task) { MainScreenMarkDone(markDoneWithUndo, task) }
            val onOpen = remember(openTask, task) { MainScreenOpenTask(openTask, task) }
            val onSnooze = remember(snoozingTaskIdState, task) { MainScreenSnooze(task, snoozingTaskIdState) }
            val onEdit = remember(editFromIcon, task) { MainScreenEdit(editFromIcon, task) }
            TaskCard(
                task = task,
                onMarkDone = onMarkDone,
                onOpen = onOpen,
                onSnooze = onSnooze,
                isDone = isDoneToday,
                isInChecklist = isInChecklist,
                isHighlighted = isHighlighted,
                onEdit = onEdit
            )
        }
    }
}
