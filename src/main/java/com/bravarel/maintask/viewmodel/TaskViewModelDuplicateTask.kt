/*
 * Duplicates a task in a fixed order: it copies the attachment, inserts the task to get a fresh
 * id, and copies the checklist under that id. It then schedules notifications, refreshes the
 * widget and calls back.
 */
package com.bravarel.maintask.viewmodel

import android.app.Application

import com.bravarel.maintask.R
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.notification.NotificationScheduler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Duplicate [task] under a new title (attachment copied on IO, checklist copied unchecked), schedule it and report the new id. */
internal suspend fun TaskViewModel.duplicateTaskFlow(
    task: Task,
    onCreated: (newTaskId: Int) -> Unit,
) {
    val copyAttachment = task.attachmentFileName?.let { fileName ->
        withContext(Dispatchers.IO) { duplicatedAttachmentCopy(fileName) }
    }
    // An id of 0 lets the insert assign a new key. ONE_SHOT copies get a lastDoneAt of 0, and the
    // snooze is cleared.
    val copy = task.copy(
        id = 0,
        title = getApplication<Application>().getString(R.string.duplicate_title_format, task.title),
        lastDoneAt = if (task.recurrenceType == "ONE_SHOT") 0L
        else task.lastDoneAt,
        snoozedUntil = 0L,
        attachmentFileName = copyAttachment,
    )
    val newId = repository.insert(copy).toInt()
    // Copy subtasks, reset done.
    val subtasks = checklistDao.getForTaskOnce(task.id)
    val copiedSubtasks = subtasks.map { it.copy(isChecked = false) }
    // An empty checklist skips the replace call.
    if (copiedSubtasks.isNotEmpty()) {
        checklistDao.replaceForTask(newId, copiedSubtasks)
    }
    // The inserted copy still has id 0, so it is given newId before scheduling.
    NotificationScheduler.scheduleForTask(getApplication<Application>(), copy.copy(id = newId))
    doUpdateWidget()
    onCreated(newId)
}
