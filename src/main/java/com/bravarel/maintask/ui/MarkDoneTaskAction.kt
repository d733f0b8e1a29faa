/*
 * Holds a task and forwards it to markDoneWithUndo each time it is invoked.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

private class MarkDoneTaskAction(
    private val markDoneWithUndo: (Task) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        markDoneWithUndo(task)
    }
}
