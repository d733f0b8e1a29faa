/*
 * Binds one task to an edit callback and passes that task on every invocation.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

private class EditTaskAction(
    private val editFromIcon: (Task) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        editFromIcon(task)
    }
}
