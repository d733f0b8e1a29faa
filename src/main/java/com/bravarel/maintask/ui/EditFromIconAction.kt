/*
 * Binds one task to editFromIcon as a no-argument action that edits that task.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

internal class EditFromIconAction(private val editFromIcon: (Task) -> Unit, private val task: Task) : () -> Unit {
    override fun invoke() {
        editFromIcon(task)
    }
}
