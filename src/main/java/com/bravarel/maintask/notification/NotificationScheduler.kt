package com.bravarel.maintask.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.work.WorkManager
import com.bravarel.maintask.data.DateLogic
import com.bravarel.maintask.data.Task

/**
 * Schedules exact alarms so due-date reminders fire at the precise hour. Each task
 * can carry an on-time alarm (kind "due"), an advance one (kind "advance") and a
 * "later today" one (kind "later"), each identified by its own data URI so
 * re-scheduling replaces rather than duplicates it.
 *
 * Exact alarms degrade to inexact `setAndAllowWhileIdle` when the app is not
 * permitted to schedule them.
 */
object NotificationScheduler {

    private const val KIND_DUE = "due"
    private const val KIND_ADVANCE = "advance"
    private const val KIND_LATER = "later"

    /** Replaces the alarms for one task. */
    fun scheduleForTask(context: Context, task: Task) {
        // Cancelling first clears kinds this task no longer produces, since enqueue only cancels
        // during a resync.
        cancelForTask(context, task.id)
        enqueue(context, task, resync = false)
    }

    /**
     * Rebuilds the schedule from [tasks]: cancels any WorkManager reminder work,
     * re-arms the alarms of each task, then the overdue check.
     */
    fun resyncAll(context: Context, tasks: List<Task>) {
        // Reminder work queued through WorkManager is dropped here, so it cannot fire alongside
        // the alarms.
        WorkManager.getInstance(context).cancelAllWorkByTag(NotificationWorker::class.java.name)
        for (task in tasks) {
            // resync = true makes enqueue cancel stale alarms itself, because nothing was
            // cancelled beforehand.
            enqueue(context, task, resync = true)
        }
        scheduleOverdueCheck(context)
    }

    /**
     * Arms the next overdue sweep at the reminder hour, or cancels it when the
     * overdue cadence is disabled.
     */
    fun scheduleOverdueCheck(context: Context) {
        val intent = Intent(context, ReminderReceiver::class.java).apply {
            action = "com.bravarel.maintask.action.OVERDUE_CHECK"
            data = Uri.parse("maintask://reminder/overdue")
        }
        // A cadence of zero or less turns the sweep off and removes any pending one.
        if (NotificationPreference.getOverdueEvery(context) <= 0) {
            cancelAlarm(context, intent)
            return
        }
        val at = ReminderPlan.nextOverdueCheck(
            hour = NotificationPreference.getHour(context),
            nowMillis = System.currentTimeMillis(),
        )
        setAlarm(context, intent, at)
    }

    private fun enqueue(context: Context, task: Task, resync: Boolean) {
        if (!ReminderPlan.hasReminders(task)) {
            // Outside a resync, scheduleForTask has already cancelled everything.
            if (resync) cancelForTask(context, task.id)
            return
        }
        val reminders = ReminderPlan.remindersFor(
            task,
            hour = NotificationPreference.getHour(context),
            advanceDays = NotificationPreference.getAdvance(context),
            nowMillis = System.currentTimeMillis(),
        )
        // Only the first reminder of each kind is armed.
        reminders.firstOrNull { it.kind == Reminder.Kind.DUE }?.let {
            setAlarm(context, taskIntent(context, task.id, KIND_DUE, Reminder.Kind.DUE, 0), it.atMillis)
        }
        val advance = reminders.firstOrNull { it.kind == Reminder.Kind.ADVANCE }
        if (advance != null) {
            setAlarm(
                context,
                taskIntent(context, task.id, KIND_ADVANCE, Reminder.Kind.ADVANCE, advance.advanceDays),
                advance.atMillis,
            )
        } else if (resync &&
            ReminderPlan.advanceDaysFor(task, NotificationPreference.getAdvance(context)) == null) {
            // PendingIntent matching ignores extras, so the kind and advance-days values here do
            // not affect which alarm is cancelled.
            cancelAlarm(context, taskIntent(context, task.id, KIND_ADVANCE, Reminder.Kind.ADVANCE, 0))
        }
    }

    /** Cancels every alarm belonging to [taskId] (due, advance and later-today). */
    fun cancelForTask(context: Context, taskId: Int) {
        for (kind in listOf(KIND_DUE, KIND_ADVANCE, KIND_LATER)) {
            // Only the kind segment of the data URI tells the three alarms apart. The DUE kind and
            // 0 passed here are never compared.
            cancelAlarm(context, taskIntent(context, taskId, kind, Reminder.Kind.DUE, 0))
        }
    }

    /**
     * Schedules a "later today" reminder for [task] at 18:00, if that time is still
     * in the future. No-op if it is already past 18:00.
     */
    fun scheduleLaterToday(context: Context, task: Task) {
        val now = System.currentTimeMillis()
        val later1800 = DateLogic.atHour(now, 18)
        // At or after 18:00 nothing is scheduled.
        if (later1800 <= now) return
        setAlarm(context, taskIntent(context, task.id, KIND_LATER, Reminder.Kind.DUE, 0), later1800)
    }

    private fun taskIntent(
        context: Context,
        taskId: Int,
        kind: String,
        reminderKind: Reminder.Kind,
        advanceDays: Int,
    ): Intent = Intent(context, ReminderReceiver::class.java).apply {
        action = "com.bravarel.maintask.action.TASK_REMINDER"
        data = Uri.parse("maintask://reminder/$kind/$taskId")
        putExtra("task_id", taskId)
        putExtra("kind", reminderKind.name)
        putExtra("advance_days", advanceDays)
    }

    /**
     * FLAG_UPDATE_CURRENT refreshes the extras (e.g. a new advance_days) when an existing alarm is
     * re-armed with the same action and URI.
     */
    private fun pendingFor(context: Context, intent: Intent): PendingIntent =
        PendingIntent.getBroadcast(
            context, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    private fun setAlarm(context: Context, intent: Intent, atMillis: Long) {
        // Returns without scheduling when no AlarmManager is available.
        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return
        val pending = pendingFor(context, intent)
        // From Android 12 exact alarms need permission; without it the alarm still fires while
        // idle, but at an inexact time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atMillis, pending)
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atMillis, pending)
        }
    }

    private fun cancelAlarm(context: Context, intent: Intent) {
        context.getSystemService(AlarmManager::class.java)?.cancel(pendingFor(context, intent))
    }
}
