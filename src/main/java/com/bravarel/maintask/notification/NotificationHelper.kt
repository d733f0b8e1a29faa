/*
 * Builds and posts the app's reminder notifications on one channel: a per-task reminder keyed by
 * task id, a Someday digest, and an overdue summary with a custom expanded layout. Each show
 * method builds a MainActivity intent carrying an extra that tells it what to open, wraps it in an
 * immutable PendingIntent, and posts it through NotificationManager.notify under a fixed id. The
 * dismiss methods cancel by those same ids. Since every builder targets CHANNEL_ID, createChannel
 * has to run before posting, because on Android 8 and later a notification on a missing channel is
 * not shown.
 */
package com.bravarel.maintask.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.bravarel.maintask.MainActivity
import com.bravarel.maintask.OPEN_TODAY_EXTRA
import com.bravarel.maintask.R
import java.util.Calendar

object NotificationHelper {

    const val CHANNEL_ID = "maintask_reminders"
    const val OPEN_SOMEDAY_EXTRA = "open_someday"
    /**
     * These negative values also serve as request codes for the digest content intents, so those
     * intents stay apart from the task-id request codes used in showNotification.
     */
    private const val SOMEDAY_DIGEST_ID = -100
    private const val OVERDUE_SUMMARY_ID = -101

    fun createChannel(context: Context) {
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.notification_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = context.getString(R.string.notification_channel_description)
        }
        context.getSystemService(NotificationManager::class.java)
            .createNotificationChannel(channel)
    }

    /**
     * The notification id is taskId, so posting again for the same task replaces the earlier one,
     * and dismiss(taskId) removes it.
     */
    fun showNotification(context: Context, taskId: Int, title: String, body: String) {
        val openIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("task_id", taskId)
        }
        // PendingIntents that differ only in extras count as the same one, so the taskId request
        // code keeps each task's tap target separate. FLAG_UPDATE_CURRENT refreshes the extras of
        // an existing match.
        val openPendingIntent = PendingIntent.getActivity(
            context, taskId, openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Each button gets its own broadcast request code from taskId * 10 + offset. For task 7
        // that gives 71 for done, 72 for snooze and 73 for later.
        fun actionPendingIntent(offset: Int, action: String): PendingIntent {
            val intent = Intent(context, NotificationActionReceiver::class.java).apply {
                this.action = action
                putExtra("task_id", taskId)
            }
            return PendingIntent.getBroadcast(
                context, taskId * 10 + offset, intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(openPendingIntent)
            .setAutoCancel(true)
            .addAction(
                0,
                context.getString(R.string.notif_action_done),
                actionPendingIntent(1, "com.bravarel.maintask.action.DONE")
            )
            .addAction(
                0,
                context.getString(R.string.notif_action_snooze),
                actionPendingIntent(2, "com.bravarel.maintask.action.SNOOZE")
            )

        // "Later" only while the current hour is 15 or earlier
        val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // HOUR_OF_DAY is read in the device's default time zone, so 15:59 still shows the button
        // and 16:00 drops it.
        if (currentHour <= 15) {
            builder.addAction(
                0,
                context.getString(R.string.notif_action_later),
                actionPendingIntent(3, "com.bravarel.maintask.action.LATER")
            )
        }

        context.getSystemService(NotificationManager::class.java)
            .notify(taskId, builder.build())
    }

    /**
     * getSystemService is null-checked here, so a missing NotificationManager makes this a no-op
     * instead of a crash.
     */
    fun dismiss(context: Context, taskId: Int) {
        context.getSystemService(NotificationManager::class.java)?.cancel(taskId)
    }

    /**
     * Single summary announcing the Someday tasks; tapping opens the Someday view.
     * Distinct negative id so it never collides with per-task notifications.
     */
    fun showSomedayDigest(context: Context, count: Int) {
        val openIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            // MainActivity reads this flag to open the Someday view instead of a single task.
            putExtra(OPEN_SOMEDAY_EXTRA, true)
        }
        val pendingIntent = PendingIntent.getActivity(
            context, SOMEDAY_DIGEST_ID, openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.notification_someday_digest_title))
            .setContentText(
                context.resources.getQuantityString(
                    R.plurals.notification_someday_digest_body, count, count
                )
            )
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
        context.getSystemService(NotificationManager::class.java)
            .notify(SOMEDAY_DIGEST_ID, builder.build())
    }

    /**
     * One digest of overdue tasks: the summary lines plus a count of the remaining
     * ones. Tapping opens the app on Today.
     */
    fun showOverdueSummary(context: Context, late: List<Pair<String, Int>>) {
        val openIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(OPEN_TODAY_EXTRA, true)
        }
        val pendingIntent = PendingIntent.getActivity(
            context, OVERDUE_SUMMARY_ID, openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The title counts every overdue entry, not only the rows drawn below.
        val title = context.resources.getQuantityString(
            R.plurals.notification_overdue_summary_title, late.size, late.size
        )
        // Splits late into the (title, days) pairs drawn as rows and a count of the entries left
        // out. The collapsed text further down still joins every title in late.
        val (top, others) = ReminderPlan.summaryLines(late)

        // One line per overdue task (title + days overdue).
        val custom = RemoteViews(context.packageName, R.layout.notification_overdue_summary)
        custom.setTextViewText(R.id.overdue_title, title)
        // Clears any children the layout already holds, so only the rows added below appear.
        custom.removeAllViews(R.id.overdue_rows)
        for ((taskTitle, days) in top) {
            custom.addView(
                R.id.overdue_rows,
                RemoteViews(context.packageName, R.layout.notification_overdue_row).apply {
                    setTextViewText(R.id.overdue_row_title, taskTitle)
                    setTextViewText(
                        R.id.overdue_row_days,
                        context.resources.getString(R.string.notification_overdue_days, days)
                    )
                }
            )
        }
        // The "more" row is added only when some entries were left out. With zero there is nothing
        // to summarise.
        if (others > 0) {
            custom.addView(
                R.id.overdue_rows,
                RemoteViews(context.packageName, R.layout.notification_overdue_more).apply {
                    setTextViewText(
                        R.id.overdue_more,
                        context.resources.getQuantityString(
                            R.plurals.notification_overdue_others, others, others
                        )
                    )
                }
            )
        }

        // Collapsed one-liner (standard layout), and the expanded detailed list
        // (decorated custom view) rendered inside the system notification chrome.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(late.joinToString(", ") { it.first })
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomBigContentView(custom)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        // Reuses one fixed id, so each new summary replaces the previous one instead of stacking,
        // and dismissOverdueSummary removes it.
        context.getSystemService(NotificationManager::class.java)
            .notify(OVERDUE_SUMMARY_ID, builder.build())
    }

    fun dismissOverdueSummary(context: Context) {
        // Cancelling an id that is not currently posted does nothing.
        context.getSystemService(NotificationManager::class.java)?.cancel(OVERDUE_SUMMARY_ID)
    }
}
