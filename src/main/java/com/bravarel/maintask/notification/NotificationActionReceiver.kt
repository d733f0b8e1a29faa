/*
 * Handles the notification's action buttons off the main thread. Done and Snooze go through
 * TaskActions, and Later dismisses the notification and arms the task again for later today.
 * Afterwards the notification is dismissed and every widget is redrawn. A missing id arrives as
 * -1.
 */
package com.bravarel.maintask.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.glance.appwidget.updateAll
import com.bravarel.maintask.data.TaskActions
import com.bravarel.maintask.data.TaskDatabase
import com.bravarel.maintask.widget.MaintaskWidget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The Done, Snooze (one day) and Later (18:00 today) buttons of a task's notification. */
class NotificationActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val app = context.applicationContext
        val taskId = intent.getIntExtra("task_id", -1)
        // goAsync keeps the broadcast alive while the coroutine runs; finish in the finally block
        // releases it even when a step throws.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val db = TaskDatabase.getInstance(app)
                when (intent.action) {
                    "com.bravarel.maintask.action.DONE" -> TaskActions(app, db).markDone(taskId)
                    "com.bravarel.maintask.action.SNOOZE" -> TaskActions(app, db).snooze(taskId, 1)
                    "com.bravarel.maintask.action.LATER" -> {
                        NotificationHelper.dismiss(app, taskId)
                        db.taskDao().getById(taskId)?.let { NotificationScheduler.scheduleLaterToday(app, it) }
                    }
                }
                // The notification goes whatever the action did, for instance a second Done today.
                NotificationHelper.dismiss(app, taskId)
                // A failing widget update is caught here, so it does not throw out of the
                // coroutine.
                runCatching { MaintaskWidget().updateAll(app) }
            } finally {
                pending.finish()
            }
        }
    }
}
