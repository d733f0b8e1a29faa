package com.bravarel.maintask.data

/**
 * Outcome of marking a task done: the task *before* the completion plus the
 * ids of the checklist items that were checked off for that completion.
 */
data class DoneResult(val before: Task, val checkedItemIds: List<Int>)
