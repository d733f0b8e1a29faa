/*
 * Keeps one task and calls editFromIcon with it whenever this action runs.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

private class EditTaskAction4(
    private val editFromIcon: (Task) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        editFromIcon(task)
    }
}
