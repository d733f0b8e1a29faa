package com.bravarel.maintask.notification

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * Reminder work of earlier versions, queued with the task id in "task_id". Its class name is the
 * tag that NotificationScheduler.resyncAll cancels now that alarms carry the reminders.
 */
class NotificationWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        ReminderReceiver.postTaskReminder(applicationContext, inputData.getInt("task_id", -1))
        return Result.success()
    }
}
