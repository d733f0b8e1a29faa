/*
 * Turns a task's stored rhythm and state into display text. Week days are bits 1 to 7 of weekDays,
 * month days are bits 1 to 31 of monthDays with bit 0 for the last day, and any type other than
 * the three named falls back to the day interval. statusLabel tries paused, then finished
 * one-shot, then undated one-shot, then the signed day count, and the first match wins.
 */
package com.bravarel.maintask.data

import android.content.Context
import com.bravarel.maintask.R

/**
 * Indexed by week-day bit minus one, so bit 1 is Sunday and bit 7 is Saturday; weekDays 36 sets
 * bits 2 and 5 and reads "Mon, Thu".
 */
private val WEEK_DAY_NAMES = listOf(
    R.string.day_sun, R.string.day_mon, R.string.day_tue, R.string.day_wed,
    R.string.day_thu, R.string.day_fri, R.string.day_sat,
)

/** The task's rhythm in words ("Every 3 days", "Weekly: Mon, Thu"…). */
fun recurrenceLabel(task: Task, context: Context): String? = when (task.recurrenceType) {
    "ONE_SHOT" -> context.getString(R.string.rec_one_off)
    "WEEKLY" -> if (task.weekDays and 0xFE == 0) context.getString(R.string.rec_weekly)
        else context.getString(R.string.rec_weekly_days,
            // Monday first, Sunday last.
            (listOf(2, 3, 4, 5, 6, 7, 1)).filter { task.weekDays shr it and 1 == 1 }
                .joinToString(", ") { context.getString(WEEK_DAY_NAMES[it - 1]) })
    "MONTHLY" -> if (task.monthDays == 0) context.getString(R.string.rec_monthly)
        else context.getString(R.string.rec_monthly_days,
            ((1..31).filter { task.monthDays shr it and 1 == 1 }.map { it.toString() } +
                listOfNotNull(context.getString(R.string.month_last_day_short).takeIf { task.monthDays and 1 == 1 }))
                .joinToString(", "))
    else -> if (task.intervalDays <= 1) context.getString(R.string.rec_every_day)
        else context.resources.getQuantityString(R.plurals.rec_every_n_days, task.intervalDays, task.intervalDays)
}

/** Where the task stands: paused, done, someday, snoozed, late, today or in N days. */
fun statusLabel(task: Task, context: Context): String {
    val res = context.resources
    val now = System.currentTimeMillis()
    if (task.isDisabled) return context.getString(R.string.status_paused)
    if (task.isOneShotDone()) {
        // A done one-shot task counts down to its removal (see AppPreference.getRetentionDays).
        val retention = AppPreference.getRetentionDays(context)
        // A retention of 0 or less means there is no countdown, so the kept wording is shown.
        if (retention <= 0) return context.getString(R.string.status_done_kept)
        // With 7 days kept and the task done 5 calendar days ago, left is 2 and the plural is
        // shown; 1 gives the tomorrow wording, and 0 or less gives the today wording.
        return when (val left = retention - DateLogic.calendarDaysBetween(task.lastDoneAt, now)) {
            in Int.MIN_VALUE..0 -> context.getString(R.string.status_done_today)
            1 -> context.getString(R.string.status_done_tomorrow)
            else -> res.getQuantityString(R.plurals.status_done_days, left, left)
        }
    }
    if (task.recurrenceType == "ONE_SHOT" && task.targetDate == 0L) return context.getString(R.string.status_someday)
    val days = task.daysRemainingAt(now)
    return when {
        days < -1 -> res.getQuantityString(R.plurals.status_overdue_days, -days, -days)
        days == -1 -> context.getString(R.string.status_overdue_1day)
        days == 0 -> context.getString(R.string.status_today)
        // Snooze wording comes after the late and today cases, so it shows only for a task due in
        // the future.
        isSnoozed(task) && days == 1 -> context.getString(R.string.status_snoozed_tomorrow)
        isSnoozed(task) -> res.getQuantityString(R.plurals.status_snoozed_days, days, days)
        days == 1 -> context.getString(R.string.status_tomorrow)
        else -> res.getQuantityString(R.plurals.status_in_days, days, days)
    }
}
