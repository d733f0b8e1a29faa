package com.bravarel.maintask.viewmodel

import android.app.Application
import com.bravarel.maintask.data.AttachmentStorage

/**
 * Copies a task's attachment when the task is duplicated, so the new task
 * points to its own file instead of sharing the original one.
 */
internal class DuplicateAttachment(
    private val model: TaskViewModel,
    private val sourceName: String
) {
    /**
     * A null result from AttachmentStorage.duplicate is passed to the caller unchanged.
     */
    fun run(): String? =
        AttachmentStorage.duplicate(model.getApplication<Application>(), sourceName)
}
