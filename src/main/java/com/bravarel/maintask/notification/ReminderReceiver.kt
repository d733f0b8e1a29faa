package com.bravarel.maintask.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bravarel.maintask.R
import com.bravarel.maintask.data.DateLogic
import com.bravarel.maintask.data.TaskDatabase
import com.bravarel.maintask.data.daysRemainingAt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Target of the alarms that NotificationScheduler arms: a task's reminder, or the overdue check.
 * After a reboot it arms every alarm again.
 */
class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val app = context.applicationContext
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                when (intent.action) {
                    "com.bravarel.maintask.action.TASK_REMINDER" -> postTaskReminder(app, intent.getIntExtra("task_id", -1))
                    "com.bravarel.maintask.action.OVERDUE_CHECK" -> checkOverdue(app)
                    Intent.ACTION_BOOT_COMPLETED ->
                        NotificationScheduler.resyncAll(app, TaskDatabase.getInstance(app).taskDao().getAllTasksOnce())
                }
            } finally {
                pending.finish()
            }
        }
    }

    companion object {
        /** Posts the notification of [taskId], saying how soon it is due; nothing for a task without reminders. */
        suspend fun postTaskReminder(context: Context, taskId: Int) {
            val task = TaskDatabase.getInstance(context).taskDao().getById(taskId) ?: return
            if (!ReminderPlan.hasReminders(task)) return
            val days = task.daysRemainingAt(System.currentTimeMillis())
            val body = when {
                days <= 0 -> context.getString(R.string.notification_body_today)
                days == 1 -> context.getString(R.string.notification_body_tomorrow)
                else -> context.resources.getQuantityString(R.plurals.notification_body_ndays, days, days)
            }
            NotificationHelper.showNotification(context, task.id, task.title, body)
        }

        /**
         * Posts the summary of late tasks (most late first) when the cadence allows it, or removes it
         * when nothing is late; then arms the next check and looks at the someday digest.
         */
        suspend fun checkOverdue(context: Context) {
            val now = System.currentTimeMillis()
            val tasks = TaskDatabase.getInstance(context).taskDao().getAllTasksOnce()
            val late = tasks.filter { ReminderPlan.hasReminders(it) }
                .map { it.title to -it.daysRemainingAt(now) }
                .filter { it.second > 0 }
                .sortedByDescending { it.second }
            val every = NotificationPreference.getOverdueEvery(context)
            if (late.isEmpty()) {
                NotificationHelper.dismissOverdueSummary(context)
            } else if (every > 0 &&
                DateLogic.calendarDaysBetween(NotificationPreference.getLastOverdueSummaryAt(context), now) >= every) {
                NotificationHelper.showOverdueSummary(context, late)
                NotificationPreference.setLastOverdueSummaryAt(context, now)
            }
            NotificationScheduler.scheduleOverdueCheck(context)
            SomedayDigestChecker.checkAndNotify(context)
        }
    }
}
