/*
 * Binds one task to openTask so that each invocation opens that same task.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

private class OpenTaskAction3(
    private val openTask: (Task) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        openTask(task)
    }
}
