package com.bravarel.maintask.data

import android.content.Context
import androidx.room.withTransaction
import com.bravarel.maintask.notification.NotificationHelper
import com.bravarel.maintask.notification.NotificationScheduler

/**
 * Task actions that update the database and then the task notifications.
 */
class TaskActions(
    private val context: Context,
    private val db: TaskDatabase
) {
    private val taskDao = db.taskDao()
    private val historyDao = db.taskHistoryDao()
    private val checklistDao = db.checklistItemDao()

    /**
     * Marks a task as done: updates lastDoneAt and clears snoozedUntil.
     * Recurring tasks can be completed at most once per day; they also get a
     * history entry, old history is trimmed and checked checklist items are
     * reset (their ids are returned for undo).
     * One-shot tasks that are already done are left unchanged.
     * Returns null when nothing was changed.
     */
    suspend fun markDone(taskId: Int): DoneResult? {
        val result = db.withTransaction {
            val task = taskDao.getById(taskId) ?: return@withTransaction null
            val isRecurring = task.recurrenceType != "ONE_SHOT"
            val now = System.currentTimeMillis()
            // A recurring task counts as done today when any history entry exists since the start
            // of the current day, so a second completion on the same day changes nothing and
            // returns null.
            if (isRecurring && historyDao.countForTaskSince(taskId, DateLogic.startOfDay(now)) > 0) {
                return@withTransaction null
            }
            if (!isRecurring && isOneShotDone(task)) {
                return@withTransaction null
            }
            taskDao.update(task.copy(lastDoneAt = now, snoozedUntil = 0L))
            var checked = emptyList<Int>()
            if (isRecurring) {
                historyDao.insert(TaskHistory(taskId = taskId, doneAt = now))
                // History is trimmed with a limit of 6 right after the insert, so history stays
                // bounded per task.
                historyDao.trimForTask(taskId, 6)
                // The checked ids must be read before uncheckAllForTask, or the list returned for
                // undo would always be empty.
                checked = checklistDao.getForTaskOnce(taskId)
                    .filter { it.isChecked }
                    .map { it.id }
                checklistDao.uncheckAllForTask(taskId)
            }
            // Holds the task as read before the update, so the caller can pass its lastDoneAt and
            // snoozedUntil back to undoMarkDone.
            DoneResult(task, checked)
        } ?: return null
        // Counter, dismissal and rescheduling run only after the transaction commits; a null
        // result returns early and skips all of them.
        AppPreference.incrementCompletedCount(context)
        NotificationHelper.dismiss(context, taskId)
        // Re-read so scheduling uses the committed values; a recurring task is rescheduled from
        // its new lastDoneAt, and a one-shot task has its notification cancelled.
        val updated = taskDao.getById(taskId)
        if (updated != null) {
            if (updated.recurrenceType != "ONE_SHOT") {
                NotificationScheduler.scheduleForTask(context, updated)
            } else {
                NotificationScheduler.cancelForTask(context, taskId)
            }
        }
        return result
    }

    /**
     * Undoes a previous markDone for [taskId] by restoring lastDoneAt,
     * snoozedUntil, deleting the latest history entry of recurring tasks,
     * and re-checking the given checklistItemIds.
     * Reschedules the notification afterwards.
     */
    suspend fun undoMarkDone(
        taskId: Int,
        previousLastDoneAt: Long,
        previousSnoozedUntil: Long,
        checkedItemIds: List<Int>
    ) {
        val restored = db.withTransaction {
            val task = taskDao.getById(taskId) ?: return@withTransaction null
            val restoredTask = task.copy(lastDoneAt = previousLastDoneAt, snoozedUntil = previousSnoozedUntil)
            taskDao.update(restoredTask)
            if (task.recurrenceType != "ONE_SHOT") {
                // Removes the entry markDone inserted; one-shot tasks never get one.
                historyDao.deleteLatestForTask(taskId)
            }
            if (checkedItemIds.isNotEmpty()) {
                checklistDao.checkAll(checkedItemIds)
            }
            restoredTask
        } ?: return
        // Mirrors the increment in markDone.
        AppPreference.decrementCompletedCount(context)
        NotificationScheduler.scheduleForTask(context, restored)
    }

    /**
     * Skips the current occurrence using [TaskRules.skipOccurrence], resets checked
     * checklist items and reschedules the notification.
     * Unlike markDone, this does NOT increment the completion count or write a history entry.
     */
    suspend fun skip(taskId: Int): SkipResult? {
        val result = db.withTransaction {
            val task = taskDao.getById(taskId) ?: return@withTransaction null
            val now = System.currentTimeMillis()
            val updated = TaskRules.skipOccurrence(task, now) ?: return@withTransaction null
            taskDao.update(updated)
            val checked = checklistDao.getForTaskOnce(taskId)
                .filter { it.isChecked }
                .map { it.id }
            checklistDao.uncheckAllForTask(taskId)
            SkipResult(task, updated, checked)
        } ?: return null
        NotificationHelper.dismiss(context, taskId)
        // Schedules from the updated task inside the result, with no second read.
        NotificationScheduler.scheduleForTask(context, result.after)
        return result
    }

    /**
     * Undoes a previous [skip] for [taskId]: re-checks [checkedItemIds]
     * and restores [Task.lastDoneAt]/[Task.snoozedUntil] to their pre-skip values.
     */
    suspend fun undoSkip(
        taskId: Int,
        previousLastDoneAt: Long,
        previousSnoozedUntil: Long,
        checkedItemIds: List<Int>
    ) {
        // History is left alone because skip writes no entry.
        val task = db.withTransaction {
            val current = taskDao.getById(taskId) ?: return@withTransaction null
            if (checkedItemIds.isNotEmpty()) {
                checklistDao.checkAll(checkedItemIds)
            }
            current.copy(lastDoneAt = previousLastDoneAt, snoozedUntil = previousSnoozedUntil)
                .also { taskDao.update(it) }
        } ?: return
        NotificationScheduler.scheduleForTask(context, task)
    }

    suspend fun snooze(taskId: Int, days: Int): Boolean {
        // Read and update here are not in one transaction.
        val task = taskDao.getById(taskId) ?: return false
        val now = System.currentTimeMillis()
        val targetDate = TaskRules.snoozeTarget(task, days, now) ?: return false
        return applySnooze(task, targetDate)
    }

    /**
     * Sets [dateMillis] as the absolute snooze deadline after checking it
     * with [TaskRules.isValidSnoozeDate].
     */
    suspend fun snoozeUntil(taskId: Int, dateMillis: Long): Boolean {
        val task = taskDao.getById(taskId) ?: return false
        if (!TaskRules.isValidSnoozeDate(task, dateMillis, System.currentTimeMillis())) return false
        return applySnooze(task, dateMillis)
    }

    private suspend fun applySnooze(task: Task, targetDate: Long): Boolean {
        val updated = task.copy(snoozedUntil = targetDate)
        taskDao.update(updated)
        NotificationHelper.dismiss(context, task.id)
        NotificationScheduler.scheduleForTask(context, updated)
        return true
    }

    suspend fun deleteTask(task: Task) {
        db.withTransaction {
            taskDao.delete(task)
            historyDao.deleteForTask(task.id)
            checklistDao.deleteForTask(task.id)
        }
        // Notifications are cancelled only after the database rows are gone.
        NotificationScheduler.cancelForTask(context, task.id)
        NotificationHelper.dismiss(context, task.id)
    }
}
