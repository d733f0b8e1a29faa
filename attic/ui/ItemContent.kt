package com.bravarel.maintask.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bravarel.maintask.data.Task

/** Item content for the task list: each task is wrapped in a moving list item. */
internal fun itemContent(
    items: List<Task>,
    checklistTaskIds: Set<Int>,
    markDoneWithUndo: MarkDoneWithUndo,
    openTask: OpenTask,
    editFromIcon: EditFromIcon,
    swipeEnabled: MutableState<Boolean>,
    highlightedTaskId: MutableState<Int?>,
    leavingTasks: State<LeavingTasks>,
    cardFades: CardFades
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val task = items[index]
    MovingListItem(
        scope = this,
        content = {
            MovingItemBody(checklistTaskIds, task, markDoneWithUndo, openTask, editFromIcon, swipeEnabled, highlightedTaskId, leavingTasks, cardFades)
        }
    )
}
