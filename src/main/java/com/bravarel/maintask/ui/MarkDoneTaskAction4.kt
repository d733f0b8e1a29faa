/*
 * Keeps a task and hands it to markDoneWithUndo on every call of invoke.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

private class MarkDoneTaskAction4(
    private val markDoneWithUndo: (Task) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        markDoneWithUndo(task)
    }
}
