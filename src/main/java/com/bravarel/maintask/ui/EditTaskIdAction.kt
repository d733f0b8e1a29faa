/*
 * Stores a task and, when invoked, passes only its id to the edit callback.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

private class EditTaskIdAction(
    private val onEditTask: (Int) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        onEditTask(task.id)
    }
}
