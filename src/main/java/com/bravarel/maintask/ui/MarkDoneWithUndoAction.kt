/*
 * Binds one task to the mark-done callback; invoking the action hands that task to it.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

internal class MarkDoneWithUndoAction(private val markDoneWithUndo: (Task) -> Unit, private val task: Task) : () -> Unit {
    override fun invoke() {
        markDone()
    }

    fun markDone() {
        markDoneWithUndo(task)
    }
}
