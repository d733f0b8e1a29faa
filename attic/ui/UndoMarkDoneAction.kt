/*
 * Wraps one task so that invoking it asks the view model to undo marking that task done, passing
 * 0L.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task
import com.bravarel.maintask.viewmodel.TaskViewModel

private class UndoMarkDoneAction(
    private val viewModel: TaskViewModel,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        viewModel.undoMarkDone(task, 0L)
    }
}
