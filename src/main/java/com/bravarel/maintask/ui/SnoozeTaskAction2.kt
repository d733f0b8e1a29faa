/*
 * On invoke, writes this task's id into snoozingTaskIdState, overwriting whatever id or null it
 * held before.
 */
package com.bravarel.maintask.ui

import androidx.compose.runtime.MutableState
import com.bravarel.maintask.data.Task

private class SnoozeTaskAction2(
    private val task: Task,
    private val snoozingTaskIdState: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        snoozingTaskIdState.value = task.id
    }
}
