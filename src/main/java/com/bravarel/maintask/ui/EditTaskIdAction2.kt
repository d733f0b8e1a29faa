/*
 * Keeps a task but sends only its integer id to onEditTask when invoked.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

private class EditTaskIdAction2(
    private val onEditTask: (Int) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        onEditTask(task.id)
    }
}
