/*
 * Invoking this records the task's id in the given state, replacing any id that state already
 * held.
 */
package com.bravarel.maintask.ui

import androidx.compose.runtime.MutableState
import com.bravarel.maintask.data.Task

private class SnoozeTaskAction(
    private val task: Task,
    private val snoozingTaskIdState: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        snoozingTaskIdState.value = task.id
    }
}
