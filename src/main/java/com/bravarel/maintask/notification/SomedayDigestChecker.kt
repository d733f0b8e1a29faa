/*
 * Counts undated, unpaused, unfinished one-shot tasks and posts a digest once the last one is at
 * least 30 days old. The timestamp is stored only when a digest is posted, so an empty count is
 * checked again on the next call.
 */
package com.bravarel.maintask.notification

import android.content.Context
import com.bravarel.maintask.data.AppPreference
import com.bravarel.maintask.data.TaskDatabase
import com.bravarel.maintask.data.isOneShotDone

/** At most once every 30 days, a notification counting the tasks left for "someday". */
object SomedayDigestChecker {
    private const val EVERY_MS = 30L * 86_400_000L

    suspend fun checkAndNotify(context: Context) {
        val now = System.currentTimeMillis()
        if (now - AppPreference.getLastSomedayDigestAt(context) < EVERY_MS) return
        val count = TaskDatabase.getInstance(context).taskDao().getAllTasksOnce().count {
            it.recurrenceType == "ONE_SHOT" && it.targetDate == 0L && !it.isDisabled && !it.isOneShotDone()
        }
        if (count == 0) return
        NotificationHelper.showSomedayDigest(context, count)
        AppPreference.setLastSomedayDigestAt(context, now)
    }
}
