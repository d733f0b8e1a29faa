/*
 * Captures one task and calls markDoneWithUndo with it whenever this action runs.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

private class MarkDoneTaskAction2(
    private val markDoneWithUndo: (Task) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        markDoneWithUndo(task)
    }
}
