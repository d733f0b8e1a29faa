/*
 * Shows the task at the given index inside MovingListItem and passes every other argument to
 * SwipeTaskItemContent. The state holders are passed as objects rather than as their current
 * values. The content can therefore read the live snoozing, swipe, done-today, highlight and
 * leaving state, and write the mutable ones, rather than a copy taken here.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.bravarel.maintask.data.Task

/**
 * One list item that passes swipe, snooze and fade state on to its card content.
 */
@Composable
fun LazyItemScope.SwipeTaskItem(
    index: Int,
    items: List<Task>,
    checklistTaskIds: Set<Int>,
    markDoneWithUndo: (Task) -> Unit,
    openTask: (Task) -> Unit,
    snoozingTaskId: MutableState<Int?>,
    editFromIcon: (Task) -> Unit,
    swipeEnabled: MutableState<Boolean>,
    doneTodayIds: State<Set<Int>>,
    highlightedTaskId: MutableState<Int?>,
    leavingTasks: State<Set<Int>>,
    cardFades: CardFades,
) {
    // Throws if index is outside items.
    val task = items[index]
    MovingListItem(scope = this) {
        SwipeTaskItemContent(
            checklistTaskIds = checklistTaskIds,
            task = task,
            markDoneWithUndo = markDoneWithUndo,
            openTask = openTask,
            snoozingTaskId = snoozingTaskId,
            editFromIcon = editFromIcon,
            swipeEnabled = swipeEnabled,
            doneTodayIds = doneTodayIds,
            highlightedTaskId = highlightedTaskId,
            leavingTasks = leavingTasks,
            cardFades = cardFades,
        )
    }
}
