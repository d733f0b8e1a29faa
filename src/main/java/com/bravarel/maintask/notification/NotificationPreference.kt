package com.bravarel.maintask.notification

import android.content.Context
import android.content.SharedPreferences

/** Reminder settings: the hour of the day, the default advance ("J" + days) and the overdue cadence. */
object NotificationPreference {
    private const val KEY_HOUR = "notify_hour"
    private const val KEY_ADVANCE = "notify_advance"
    private const val KEY_OVERDUE_EVERY = "overdue_every_days"
    private const val KEY_LAST_OVERDUE = "last_overdue_summary_at"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("maintask_prefs", Context.MODE_PRIVATE)

    fun getHour(context: Context): Int = prefs(context).getInt(KEY_HOUR, 11)

    fun setHour(context: Context, hour: Int) = prefs(context).edit().putInt(KEY_HOUR, hour).apply()

    /** "J0" reminds on the due day only, "J1" the day before too, and so on. */
    fun getAdvance(context: Context): String = prefs(context).getString(KEY_ADVANCE, "J3") ?: "J3"

    fun setAdvance(context: Context, advance: String) = prefs(context).edit().putString(KEY_ADVANCE, advance).apply()

    /** Days between two overdue summaries; 0 turns them off. */
    fun getOverdueEvery(context: Context): Int = prefs(context).getInt(KEY_OVERDUE_EVERY, 1)

    fun setOverdueEvery(context: Context, days: Int) = prefs(context).edit().putInt(KEY_OVERDUE_EVERY, days).apply()

    fun getLastOverdueSummaryAt(context: Context): Long = prefs(context).getLong(KEY_LAST_OVERDUE, 0L)

    fun setLastOverdueSummaryAt(context: Context, millis: Long) =
        prefs(context).edit().putLong(KEY_LAST_OVERDUE, millis).apply()
}
