/*
 * Pairs a task with editFromIcon so that invoking this passes that task on.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

private class EditTaskAction5(
    private val editFromIcon: (Task) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        editFromIcon(task)
    }
}
