package com.bravarel.maintask.viewmodel

import com.bravarel.maintask.data.Task

/**
 * A task pending undo, with the state needed to restore it.
 *
 * [checkedItemIds] holds the IDs of checklist items checked when the task
 * was marked done.
 */
data class UndoItem(
    val task: Task,
    /** The task's lastDoneAt value before it was marked done. */
    val previousLastDoneAt: Long,
    val checkedItemIds: List<Int> = emptyList(),
    /** Epoch millis when this pending undo was recorded. */
    val addedAt: Long = System.currentTimeMillis(),
)
