/*
 * Invoking it forwards the bound task to the stored mark-done callback.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

private class MainScreenMarkDoneAction(
    private val markDoneWithUndo: (Task) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        markDoneWithUndo(task)
    }
}
