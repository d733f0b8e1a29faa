/*
 * Binds a task to markDoneWithUndo so that each invocation passes that task on.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

private class MarkDoneTaskAction3(
    private val markDoneWithUndo: (Task) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        markDoneWithUndo(task)
    }
}
