/*
 * Renders one row of a lazy task list by index, choosing a swipeable or a plain card from a shared
 * switch. The instance is itself the composable item lambda, so it can be handed straight to a
 * lazy list's items call. The list, the checklist ids and the callbacks are fixed at construction.
 * The swipe flag and the highlighted id are read from state during composition, so a change to
 * either recomposes the row. Neither card gets a snooze action or a done-today flag.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.bravarel.maintask.data.Task

// Contenu d'un élément de liste sans report ni état « fait aujourd'hui ».
internal class MainScreenItemContent(
    private val items: List<Task>,
    private val checklistTaskIds: Set<Int>,
    private val markDoneWithUndo: (Task) -> Unit,
    private val openTask: (Task) -> Unit,
    private val editFromIcon: (Task) -> Unit,
    private val swipeEnabledState: MutableState<Boolean>,
    private val highlightedTaskIdState: MutableState<Int?>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, it: Int) {
        // The index must lie in 0 until items.size, and any other value throws, so the item count
        // given to the lazy list must match this list.
        val task = items[it]
        if (swipeEnabledState.value) {
            val isInChecklist = task.id in checklistTaskIds
            // A null highlight matches no task, since ids are non-null Ints; with a highlight of
            // 7, only the row whose task id is 7 is highlighted.
            val isHighlighted = task.id == highlightedTaskIdState.value
            // Each wrapper is remembered against its callback and task, so it is rebuilt only when
            // one of them changes, not on every recomposition.
            val onMarkDone = remember(markDoneWithUndo, task) { MainScreenMarkDone(markDoneWithUndo, task) }
            val onOpen = remember(openTask, task) { MainScreenOpenTask(openTask, task) }
            val onEdit = remember(editFromIcon, task) { MainScreenEdit(editFromIcon, task) }
            SwipeableTaskCard(
                task = task,
                onMarkDone = onMarkDone,
                onOpen = onOpen,
                onSnooze = null,
                isInChecklist = isInChecklist,
                isHighlighted = isHighlighted,
                onEdit = onEdit
            )
        } else {
            // This builds the same values as the swipe branch; only the card composable differs.
            val isInChecklist = task.id in checklistTaskIds
            val isHighlighted = task.id == highlightedTaskIdState.value
            val onMarkDone = remember(markDoneWithUndo, task) { MainScreenMarkDone(markDoneWithUndo, task) }
            val onOpen = remember(openTask, task) { MainScreenOpenTask(openTask, task) }
            val onEdit = remember(editFromIcon, task) { MainScreenEdit(editFromIcon, task) }
            TaskCard(
                task = task,
                onMarkDone = onMarkDone,
                onOpen = onOpen,
                onSnooze = null,
                isInChecklist = isInChecklist,
                isHighlighted = isHighlighted,
                onEdit = onEdit
            )
        }
    }
}
