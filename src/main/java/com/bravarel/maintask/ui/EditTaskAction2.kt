/*
 * Holds a task and hands it to editFromIcon each time this action is invoked.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

private class EditTaskAction2(
    private val editFromIcon: (Task) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        editFromIcon(task)
    }
}
