package com.bravarel.maintask.data

import java.time.LocalDate
import java.time.ZoneId

// Due-date helpers of a task. Recurring tasks are due after lastDoneAt by their rule: DAYS every
// intervalDays, WEEKLY on the weekDays bits (Calendar numbering, Sunday = bit 1 … Saturday = bit 7),
// MONTHLY on the monthDays bits (bit d = day d, bit 0 = last day of the month). A ONE_SHOT task is
// due on targetDate, or someday when targetDate is 0. A snooze (snoozedUntil > 0) replaces the due
// date until the task is done.

/** A one-shot task that has been done. */
fun Task.isOneShotDone(): Boolean = recurrenceType == "ONE_SHOT" && lastDoneAt > 0L

@JvmName("isOneShotDoneOf")
fun isOneShotDone(task: Task): Boolean = task.isOneShotDone()

fun isSnoozed(task: Task): Boolean = task.snoozedUntil > 0L

/** Next due date of the rule alone, without snooze: local midnight, or targetDate for a one-shot. */
fun getNextDueAt(task: Task, zone: ZoneId = ZoneId.systemDefault()): Long {
    if (task.recurrenceType == "ONE_SHOT") return task.targetDate
    val last = DateLogic.localDate(task.lastDoneAt, zone)
    val next: LocalDate = when (task.recurrenceType) {
        "WEEKLY" -> if (task.weekDays and 0xFE == 0) last.plusDays(7)
            else generateSequence(last.plusDays(1)) { it.plusDays(1) }
                .first { task.weekDays shr (it.dayOfWeek.value % 7 + 1) and 1 == 1 }
        "MONTHLY" -> if (task.monthDays == 0) last.plusDays(30)
            else generateSequence(last.plusDays(1)) { it.plusDays(1) }.take(400).firstOrNull { d ->
                task.monthDays shr d.dayOfMonth and 1 == 1 ||
                    (task.monthDays and 1 == 1 && d.dayOfMonth == d.lengthOfMonth())
            } ?: last.plusDays(30)
        else -> last.plusDays(task.intervalDays.coerceAtLeast(1).toLong())
    }
    return next.atStartOfDay(zone).toInstant().toEpochMilli()
}

/** The date the task is expected on: the snooze date when snoozed, else [getNextDueAt]. */
val Task.effectiveDueAt: Long
    get() = if (isSnoozed(this)) snoozedUntil else getNextDueAt(this)

@JvmName("effectiveDueAtOf")
fun getEffectiveDueAt(task: Task): Long = task.effectiveDueAt

/** Calendar days from [nowMillis] to the effective due date: 0 today, negative when late. */
fun Task.daysRemainingAt(nowMillis: Long): Int = DateLogic.calendarDaysBetween(nowMillis, effectiveDueAt)

fun getDaysRemaining(task: Task): Int = task.daysRemainingAt(System.currentTimeMillis())
