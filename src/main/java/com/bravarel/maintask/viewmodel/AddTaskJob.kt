package com.bravarel.maintask.viewmodel

import android.app.Application
import com.bravarel.maintask.data.ChecklistItem
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.TaskTransfer
import com.bravarel.maintask.notification.NotificationScheduler

/**
 * Persists a new task, stores its checklist, schedules its notification,
 * rebuilds the widget and posts the new id on `_justAddedTaskId`.
 *
 * One-shot tasks start with `lastCompletedAt = 0`. For recurring tasks a
 * positive `firstDueAt` is converted to a synthetic `lastCompletedAt` via
 * [TaskTransfer.lastDoneForFirstDue]; otherwise the task counts as done now.
 */
internal class AddTaskJob(
    private val model: TaskViewModel,
    private val title: String,
    private val intervalDays: Int,
    private val recurrenceType: String,
    private val weekDays: Int,
    private val monthDays: Int,
    private val firstDueAt: Long,
    private val iconKey: String,
    private val checklist: List<ChecklistItem>,
    private val note: String,
    private val isDisabled: Boolean,
    private val targetDate: Long,
    private val notifyHour: Int,
    private val notifyAdvance: String,
    private val attachmentFileName: String?
) {
    suspend fun run() {
        val app = model.getApplication<Application>()
        // Any recurrence type other than "ONE_SHOT" is treated as recurring.
        val syntheticLastDone = if (recurrenceType != "ONE_SHOT") {
            if (firstDueAt > 0L) {
                TaskTransfer.lastDoneForFirstDue(
                    recurrenceType, intervalDays, weekDays, monthDays, firstDueAt)
            } else {
                System.currentTimeMillis()
            }
        } else {
            0L
        }
        val task = Task(
            title = title,
            intervalDays = intervalDays,
            lastDoneAt = syntheticLastDone,
            iconKey = iconKey,
            note = note,
            recurrenceType = recurrenceType,
            weekDays = weekDays,
            monthDays = monthDays,
            isDisabled = isDisabled,
            targetDate = targetDate,
            notifyHour = notifyHour,
            notifyAdvance = notifyAdvance,
            attachmentFileName = attachmentFileName
        )
        // The task built above still has its default id, so the generated id is taken from the
        // insert.
        val newId = model.repository.insert(task).toLong()
        if (checklist.isNotEmpty()) {
            // The checklist can only be stored after the insert, because it is keyed by the new
            // task id.
            model.checklistDao.replaceForTask(newId.toInt(), checklist)
        }
        // The notification is scheduled with a copy that carries the generated id rather than the
        // default one.
        NotificationScheduler.scheduleForTask(app, task.copy(id = newId.toInt()))
        model.doUpdateWidget()
        // The id is posted last, after the checklist, notification and widget are updated.
        model._justAddedTaskId.value = newId.toInt()
    }
}
