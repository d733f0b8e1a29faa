/*
 * Redraws every placed MaintaskWidget, then schedules the next run through MidnightScheduler.
 */
package com.bravarel.maintask.widget

import android.content.Context
import android.util.Log
import androidx.glance.appwidget.updateAll
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.bravarel.maintask.notification.MidnightScheduler

// Re-evaluates the widget's time-based states at midnight and re-chains the
// next run.
class WidgetRefreshWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        try {
            MaintaskWidget().updateAll(applicationContext)
        } catch (e: Exception) {
            // A failed update is only logged, so execution still reaches the rescheduling below.
            Log.e("MainTask", "Midnight widget refresh failed", e)
        }
        MidnightScheduler.schedule(applicationContext)
        // Success is reported even after a failed refresh, so the chain continues through the
        // newly scheduled run rather than a retry.
        return Result.success()
    }
}
