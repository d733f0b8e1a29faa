/*
 * Keeps a task and calls openTask with it whenever this action is invoked.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

private class OpenTaskAction2(
    private val openTask: (Task) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        openTask(task)
    }
}
