/*
 * Binds one task to the open callback; invoke and openTaskNow both pass that task to it.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

internal class OpenTaskAction(private val openTask: (Task) -> Unit, private val task: Task) : () -> Unit {
    override fun invoke() {
        openTaskNow()
    }

    fun openTaskNow() {
        openTask(task)
    }
}
