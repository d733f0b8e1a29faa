package com.bravarel.maintask.viewmodel

import android.app.Application
import com.bravarel.maintask.data.AttachmentStorage
import com.bravarel.maintask.notification.NotificationScheduler

/**
 * Deletes attachment files that are no longer referenced by any task (and
 * older than 24h), then re-syncs the notifications of all tasks.
 */
internal class OrphanCleanup(
    private val model: TaskViewModel
) {
    suspend fun run() {
        val context = model.getApplication<Application>()
        val tasks = model.db.taskDao().getAllTasksOnce()

        // Tasks without an attachment add nothing, and the set keeps each name once.
        val referenced = tasks.mapNotNull { it.attachmentFileName }.toSet()
        // Unreferenced files newer than a day are kept.
        AttachmentStorage.deleteOrphans(context, referenced, ORPHAN_MIN_AGE_MS)
        NotificationScheduler.resyncAll(context, tasks)
    }
}
