/*
 * Captures a task and forwards it unchanged to the editFromIcon callback when invoked.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

private class EditTaskAction3(
    private val editFromIcon: (Task) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        editFromIcon(task)
    }
}
