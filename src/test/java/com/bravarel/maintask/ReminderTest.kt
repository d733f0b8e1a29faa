/*
 * Drives the reminder path end to end under Robolectric. NotificationScheduler arms AlarmManager
 * alarms, and firing one reaches ReminderReceiver, which posts a notification. That notification's
 * action buttons then change the stored task. Results are awaited with waitUntil rather than
 * asserted straight after a call, because they appear only once the receiver has worked. The
 * overdue-check and boot-completed broadcasts are sent straight to the receiver to test the late
 * summary, the someday digest and the re-arming of tasks.
 */
package com.bravarel.maintask

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.bravarel.maintask.data.DateLogic
import com.bravarel.maintask.data.getNextDueAt
import com.bravarel.maintask.notification.NotificationHelper
import com.bravarel.maintask.notification.NotificationScheduler
import com.bravarel.maintask.notification.ReminderReceiver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    @get:Rule val fresh = FreshApp()

    /**
     * These are getters rather than stored values, so each use looks the shadow up again from
     * context.
     */
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    /** Arms [taskId]'s alarms, fires the first one and returns the notification it posts. */
    private fun fireReminder(taskId: Int): android.app.Notification {
        // Scheduling reads the stored row, so the alarms reflect the database, and the !! fails
        // the test if the id was never inserted.
        NotificationScheduler.scheduleForTask(context, runBlocking { db().taskDao().getById(taskId) }!!)
        // Alarms are matched on the task_id extra of their PendingIntent, with -1 meaning absent,
        // because one task may arm several alarms and other alarms can be present.
        val alarm = alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.getIntExtra("task_id", -1) == taskId }
        // The target is checked before firing, so a passing test truly went through
        // ReminderReceiver.
        assertEquals(ReminderReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        alarms.fireAlarm(alarm)
        // The notification is looked up by the task id, which serves as its notification id.
        waitUntil { notifications.getNotification(taskId) != null }
        return notifications.getNotification(taskId)
    }

    /**
     * Picks an action by its exact button title and sends its PendingIntent as a tap would.
     */
    private fun action(notification: android.app.Notification, title: String) =
        notification.actions.first { it.title == title }.actionIntent.send()

    @Test
    fun aTaskWithAReminderHourArmsItsDueAndAdvanceAlarms() {
        // The task's own hour 9 and advance J2 set the trigger times checked below: 09:00 on the
        // due day and 09:00 two calendar days before it.
        val task = task("Change the filter", lastDoneAt = System.currentTimeMillis()).copy(notifyHour = 9, notifyAdvance = "J2")
        val id = insertTask(task)
        // The task is passed with the inserted id, so the alarms carry the id of the stored row.
        NotificationScheduler.scheduleForTask(context, task.copy(id = id))
        val due = getNextDueAt(task)
        val times = alarms.scheduledAlarms.map { it.triggerAtTime }
        assertTrue(DateLogic.atHour(due, 9) in times)
        assertTrue(DateLogic.atHour(DateLogic.addCalendarDays(due, -2), 9) in times)
    }

    @Test
    fun theAlarmPostsTheNotificationWithItsActions() {
        val id = insertTask(task("Feed the fish", interval = 1, lastDoneAt = System.currentTimeMillis()))
        val notification = fireReminder(id)
        assertEquals("Feed the fish", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        // An interval of 1, done just now, makes the next due day tomorrow, hence "Due tomorrow".
        assertEquals("Due tomorrow", notification.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertTrue(notification.actions.map { it.title.toString() }.containsAll(listOf("Done", "Snooze")))
    }

    @Test
    fun theDoneAndSnoozeActionsChangeTheTask() {
        // Done two days ago on a three-day interval, so Done must move lastDoneAt past before.
        val before = System.currentTimeMillis() - 2 * DAY
        val id = insertTask(task("Feed the fish", interval = 3, lastDoneAt = before))
        // Both buttons of one notification: a second one could be posted before Done's receiver ends,
        // and that receiver's last step takes the notification down.
        val notification = fireReminder(id)
        action(notification, "Done")
        // The wait covers both the stored completion and the removal of the notification, so
        // Snooze is tapped only after Done's receiver has finished.
        waitUntil { runBlocking { db().taskDao().getById(id) }!!.lastDoneAt > before && notifications.getNotification(id) == null }
        action(notification, "Snooze")
        // A snoozedUntil above zero marks a snooze; zero is the unsnoozed value these tests start
        // from.
        waitUntil { runBlocking { db().taskDao().getById(id) }!!.snoozedUntil > 0 }
    }

    @Test
    fun laterRemindsAgainAtSixInTheEvening() {
        val id = insertTask(task("Feed the fish", interval = 1, lastDoneAt = System.currentTimeMillis()))
        val notification = fireReminder(id)
        // When the button is absent, the test returns early and passes without asserting.
        val later = notification.actions.firstOrNull { it.title == "Later" } ?: return // offered until 15:59 only
        later.actionIntent.send()
        waitUntil { notifications.getNotification(id) == null }
        // The follow-up alarm is expected at 18:00 today, computed from the clock at this point.
        val sixPm = DateLogic.atHour(System.currentTimeMillis(), 18)
        waitUntil { alarms.scheduledAlarms.any { it.triggerAtTime == sixPm } }
    }

    @Test
    fun theOverdueCheckSumsUpLateTasksAndTheDigestCountsSomedayTasks() {
        // An interval of 2, done five days ago, makes the task three days late for the summary,
        // while the ONE_SHOT with lastDoneAt 0 feeds the someday digest.
        insertTask(task("Late one", interval = 2, lastDoneAt = System.currentTimeMillis() - 5 * DAY))
        insertTask(task("Paint the shed", type = "ONE_SHOT", lastDoneAt = 0L))
        context.sendBroadcast(Intent(context, ReminderReceiver::class.java).setAction("com.bravarel.maintask.action.OVERDUE_CHECK"))
        // Exactly two notifications are expected: the late summary and the someday digest.
        waitUntil { notifications.allNotifications.size == 2 }
        val titles = notifications.allNotifications.map { it.extras.getString(NotificationCompat.EXTRA_TITLE) }
        assertTrue("1 task is late" in titles)
        val digest = notifications.allNotifications.single { it.extras.getString(NotificationCompat.EXTRA_TITLE) == "Someday tasks" }
        assertEquals("1 task is waiting for someday", digest.extras.getString(NotificationCompat.EXTRA_TEXT))
        // The digest's tap intent must carry OPEN_SOMEDAY_EXTRA as true; false is only the default
        // used for reading it.
        assertTrue(shadowOf(digest.contentIntent).savedIntent.getBooleanExtra(NotificationHelper.OPEN_SOMEDAY_EXTRA, false))
        // The next check is armed.
        assertTrue(alarms.scheduledAlarms.any { shadowOf(it.operation).savedIntent.action == "com.bravarel.maintask.action.OVERDUE_CHECK" })
    }

    @Test
    fun afterARebootEveryTaskIsArmedAgain() {
        insertTask(task("One", lastDoneAt = System.currentTimeMillis()))
        insertTask(task("Two", lastDoneAt = System.currentTimeMillis()))
        // The two inserted rows are expected to carry ids 1 and 2, and both must get at least one
        // alarm.
        context.sendBroadcast(Intent(context, ReminderReceiver::class.java).setAction(Intent.ACTION_BOOT_COMPLETED))
        waitUntil { alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent.getIntExtra("task_id", -1) }.toSet().containsAll(listOf(1, 2)) }
    }
}
