package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

private class OpenTaskAction(
    private val openTask: (Task) -> Unit,
    private val task: Task
) : () -> Unit {
    /**
     * Calls openTask with the task fixed at construction, each time it runs.
     */
    override fun invoke() {
        openTask(task)
    }
}
