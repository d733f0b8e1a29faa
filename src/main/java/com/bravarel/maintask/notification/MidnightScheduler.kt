/*
 * Queues one WidgetRefreshWorker run at the start of the next local day under a fixed unique work
 * name; REPLACE drops any pending run, so repeated calls leave a single one waiting.
 */
package com.bravarel.maintask.notification

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.bravarel.maintask.data.DateLogic
import com.bravarel.maintask.widget.WidgetRefreshWorker
import java.util.concurrent.TimeUnit

/** Runs WidgetRefreshWorker at the next midnight, so the widget's due labels follow the date. */
object MidnightScheduler {
    private const val WORK_NAME = "widget_midnight_refresh"

    fun schedule(context: Context) {
        val now = System.currentTimeMillis()
        // At 22:30 the delay is 90 minutes, the gap to tomorrow's start of day.
        val delay = DateLogic.startOfDay(DateLogic.addCalendarDays(now, 1)) - now
        val request = OneTimeWorkRequestBuilder<WidgetRefreshWorker>()
            .setInitialDelay(delay, TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request)
    }
}
