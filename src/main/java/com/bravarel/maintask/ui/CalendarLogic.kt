/*
 * Expands a Task's recurrence rule into the day numbers it falls on within one calendar month. The
 * month argument is zero-based as in java.util.Calendar, which supplies the month length and
 * weekdays, while java.time does the date arithmetic. An active snooze moves or prunes the
 * occurrences under every rule.
 */
package com.bravarel.maintask.ui

import com.bravarel.maintask.data.DateLogic
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.isSnoozed
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** Returns the days of the given month (1-31, month zero-based) on which this task is scheduled. */
fun Task.occurrencesInMonth(year: Int, month: Int): List<Int> {
    val cal = java.util.Calendar.getInstance().apply {
        clear(); set(year, month, 1)
    }
    val daysInMonth = cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)
    val monthStart = LocalDate.of(year, month + 1, 1)
    // A snoozed task shows up on its re-apparition day
    val snoozedDay = if (isSnoozed(this)) DateLogic.localDate(snoozedUntil) else null

    // Keeps only the days after the snooze and adds the snooze day when it falls in this month
    fun withReport(days: List<Int>): List<Int> {
        if (snoozedDay == null) return days
        // Days on or before the snooze day are dropped, so weekly days [3,10,17,24] with a snooze
        // until the 10th of this month become [17,24] plus 10, giving [10,17,24]; a snooze into a
        // later month empties the list.
        val kept = days.filter { d -> monthStart.withDayOfMonth(d).isAfter(snoozedDay) }
        return if (snoozedDay.year == year && snoozedDay.monthValue == month + 1)
            (kept + snoozedDay.dayOfMonth).distinct().sorted()
        else kept
    }

    // Any recurrenceType other than these three strings falls to the interval rule.
    return when (recurrenceType) {
        "ONE_SHOT" ->
            if (targetDate <= 0) emptyList()
            else {
                val target = snoozedDay ?: DateLogic.localDate(targetDate)
                if (target.year == year && target.monthValue == month + 1)
                    listOf(target.dayOfMonth) else emptyList()
            }
        "WEEKLY" -> {
            if (weekDays == 0) emptyList()
            else {
                // Bit n of weekDays stands for Calendar.DAY_OF_WEEK n (1 Sunday to 7 Saturday), so
                // weekDays = 4 selects Mondays and bit 0 is never read.
                val days = (1..daysInMonth).filter { d ->
                    val dayOfWeek = java.util.Calendar.getInstance().apply {
                        clear(); set(year, month, d)
                    }.get(java.util.Calendar.DAY_OF_WEEK)
                    ((weekDays shr dayOfWeek) and 1) == 1
                }
                withReport(days)
            }
        }
        "MONTHLY" -> {
            if (monthDays == 0) emptyList()
            else {
                // Bit d marks day d, and bit 0 marks the last day, so monthDays = 1 gives the 31st
                // in January and the 28th or 29th in February.
                val days = (1..daysInMonth).filter { d ->
                    val isLastDay = ((monthDays and 1) == 1) && d == daysInMonth
                    val inBitmask = ((monthDays shr d) and 1) == 1
                    isLastDay || inBitmask
                }
                withReport(days)
            }
        }
        else ->
            if (intervalDays <= 0) emptyList() else {
                val anchor = snoozedDay ?: DateLogic.localDate(lastDoneAt)
                // Without a snooze the first occurrence is one interval after the last completion
                val firstK = if (snoozedDay == null) 1L else 0L
                val lastOfMonth = monthStart.withDayOfMonth(daysInMonth)
                // k is the first multiple reaching monthStart: with an anchor of January 25 and an
                // interval of 10, the gap to February 1 is 7, (7+9)/10 = 1, and the result is
                // [4,14,24].
                var k = maxOf(firstK,
                    java.lang.Math.floorDiv(ChronoUnit.DAYS.between(anchor, monthStart) + intervalDays - 1,
                        intervalDays.toLong()))
                val days = mutableListOf<Int>()
                while (true) {
                    val due = anchor.plusDays(k * intervalDays)
                    if (due.isAfter(lastOfMonth)) break
                    days.add(due.dayOfMonth)
                    k++
                }
                days
            }
    }
}
