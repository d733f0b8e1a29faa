/*
 * Calls the task rules directly, with no UI. Fixed March 2026 dates test the recurrence
 * arithmetic, while now, today and inDays express offsets from the current time for the rules that
 * count days. Each expected date is the start of a local day, because the rules return midnight
 * timestamps rather than times of day.
 */
package com.bravarel.maintask

import com.bravarel.maintask.data.DateLogic
import com.bravarel.maintask.data.TaskRules
import com.bravarel.maintask.data.effectiveDueAt
import com.bravarel.maintask.data.getNextDueAt
import com.bravarel.maintask.data.recurrenceLabel
import com.bravarel.maintask.data.statusLabel
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Due dates, the list's today rule, snooze and skip, and the status and recurrence labels. */
@RunWith(RobolectricTestRunner::class)
class TaskRulesTest {
    /**
     * Start of the given local day, in epoch milliseconds, matching the midnight values the rules
     * return.
     */
    private fun day(y: Int, m: Int, d: Int) = LocalDate.of(y, m, d).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
    /**
     * JUnit creates a new instance for each test, so all the rules within one test see the same
     * instant.
     */
    private val now = System.currentTimeMillis()
    private val today = DateLogic.startOfDay(now)
    /**
     * Start of the day n calendar days from now; inDays(0) equals today.
     */
    private fun inDays(n: Int) = DateLogic.startOfDay(DateLogic.addCalendarDays(now, n))

    @Test
    fun theNextDueDateFollowsEachRecurrence() {
        val last = day(2026, 3, 4) + 15 * 3_600_000L // Wednesday 4 March, 15:00
        // Every 10 days from Wednesday 4 March lands on 14 March at the start of that day, so the
        // 15:00 is dropped.
        assertEquals(day(2026, 3, 14), getNextDueAt(task("d", interval = 10, lastDoneAt = last)))
        // Monday (bit 2) and Saturday (bit 7): the next one after Wednesday is Saturday the 7th.
        assertEquals(day(2026, 3, 7), getNextDueAt(task("w", type = "WEEKLY", weekDays = (1 shl 2) or (1 shl 7), lastDoneAt = last)))
        // With no weekday set, a weekly task repeats on the same weekday: 4 + 7 = 11 March.
        assertEquals(day(2026, 3, 11), getNextDueAt(task("w", type = "WEEKLY", lastDoneAt = last)))
        // Bit 0 of monthDays stands for the last day of the month, so the next one is 31 March.
        assertEquals(day(2026, 3, 31), getNextDueAt(task("m", type = "MONTHLY", lastDoneAt = last).copy(monthDays = 1)))
        // Bit 2 is the 2nd, and 2 March has already passed, so the next is 2 April.
        assertEquals(day(2026, 4, 2), getNextDueAt(task("m", type = "MONTHLY", lastDoneAt = last).copy(monthDays = 1 shl 2)))
        assertEquals(day(2026, 5, 1), getNextDueAt(task("o", type = "ONE_SHOT", targetDate = day(2026, 5, 1))))
        // A snooze replaces the due date.
        assertEquals(day(2026, 3, 20), task("d", interval = 10, lastDoneAt = last).copy(snoozedUntil = day(2026, 3, 20)).effectiveDueAt)
    }

    @Test
    fun dueTodayCountsLateAndTodayTasksOnly() {
        // With a 7-day interval, done 9 days ago is 2 days late, done 7 days ago is due today and
        // done 6 days ago is due tomorrow.
        assertTrue(TaskRules.isDueToday(task("late", lastDoneAt = now - 9 * DAY), now))
        assertTrue(TaskRules.isDueToday(task("today", lastDoneAt = now - 7 * DAY), now))
        assertFalse(TaskRules.isDueToday(task("tomorrow", lastDoneAt = now - 6 * DAY), now))
        // A disabled task, a one-shot with no target date and a one-shot already done are not
        // counted, even when the first is late.
        assertFalse(TaskRules.isDueToday(task("paused", lastDoneAt = now - 9 * DAY).copy(isDisabled = true), now))
        assertFalse(TaskRules.isDueToday(task("someday", type = "ONE_SHOT", lastDoneAt = 0L), now))
        assertFalse(TaskRules.isDueToday(task("done", type = "ONE_SHOT", lastDoneAt = now, targetDate = today), now))
    }

    @Test
    fun snoozingStartsAfterTheDueDateAndNeverBeforeTomorrow() {
        val late = task("late", lastDoneAt = now - 9 * DAY)
        val later = task("later", lastDoneAt = now - 2 * DAY) // due in 5 days
        // For a late task, the earliest snooze date is tomorrow.
        assertEquals(inDays(1), TaskRules.minSnoozeDate(late, now))
        // For a task due in 5 days, the earliest snooze date is the day after its due date, day 6,
        // and day 5 itself is refused.
        assertEquals(inDays(6), TaskRules.minSnoozeDate(later, now))
        assertFalse(TaskRules.isValidSnoozeDate(later, inDays(5), now))
        assertTrue(TaskRules.isValidSnoozeDate(later, inDays(6), now))
        // A 3-day snooze counts from today for a late task but from the due date otherwise: 5 + 3
        // = 8.
        assertEquals(inDays(3), TaskRules.snoozeTarget(late, 3, now))
        assertEquals(inDays(8), TaskRules.snoozeTarget(later, 3, now))
        // A snooze of zero days, or on a task with no due date, gives no target.
        assertNull(TaskRules.snoozeTarget(later, 0, now))
        assertNull(TaskRules.snoozeTarget(task("someday", type = "ONE_SHOT", lastDoneAt = 0L), 3, now))
    }

    @Test
    fun skippingPassesOverTheNextOccurrence() {
        // Monday only, last done Wednesday 4 March: next due Monday 9, so skipping moves the due
        // date to Monday 16.
        val weekly = task("w", type = "WEEKLY", weekDays = 1 shl 2, lastDoneAt = day(2026, 3, 4))
        val skipped = TaskRules.skipOccurrence(weekly, now)!!
        assertEquals(day(2026, 3, 16), skipped.effectiveDueAt)
        assertEquals(TaskRules.SkipKind.WEEK, TaskRules.skipKind(weekly))
        val snoozed = task("d", interval = 10, lastDoneAt = day(2026, 3, 4)).copy(snoozedUntil = day(2026, 3, 20))
        // Skipping a snoozed task adds the 10-day interval to the snooze date, 20 + 10 = 30, and
        // resets snoozedUntil to 0.
        assertEquals(day(2026, 3, 30), TaskRules.skipOccurrence(snoozed, now)!!.effectiveDueAt)
        assertEquals(0L, TaskRules.skipOccurrence(snoozed, now)!!.snoozedUntil)
        // A one-shot has no next occurrence to skip, so the result is null.
        assertNull(TaskRules.skipOccurrence(task("o", type = "ONE_SHOT", targetDate = today, lastDoneAt = 0L), now))
    }

    @Test
    fun labelsNameTheStatusAndTheRecurrence() {
        // Done 10 days ago with a 7-day interval, the task was due 3 days ago.
        assertEquals("3 days late", statusLabel(task("t", lastDoneAt = now - 10 * DAY), context))
        assertEquals("1 day late", statusLabel(task("t", lastDoneAt = now - 8 * DAY), context))
        assertEquals("Today", statusLabel(task("t", lastDoneAt = now - 7 * DAY), context))
        assertEquals("Tomorrow", statusLabel(task("t", lastDoneAt = now - 6 * DAY), context))
        // While a snooze is set, the label counts the days to the snooze date.
        assertEquals("Snoozed · in 4 days", statusLabel(task("t", lastDoneAt = now).copy(snoozedUntil = inDays(4)), context))
        assertEquals("Someday", statusLabel(task("t", type = "ONE_SHOT", lastDoneAt = 0L), context))
        assertEquals("Paused", statusLabel(task("t").copy(isDisabled = true), context))
        // A done one-shot tells when it will be removed, 7 days on.
        assertEquals("Done · removed in 7 days", statusLabel(task("t", type = "ONE_SHOT", lastDoneAt = now, targetDate = today), context))
        // Bits 1 and 2 are Sunday and Monday, and the label lists Monday first.
        assertEquals("Weekly: Mon, Sun", recurrenceLabel(task("w", type = "WEEKLY", weekDays = (1 shl 1) or (1 shl 2)), context))
        // Bit 0, the last day, comes after the numbered days.
        assertEquals("Monthly: 15, the last day", recurrenceLabel(task("m", type = "MONTHLY").copy(monthDays = (1 shl 15) or 1), context))
        assertEquals("Every day", recurrenceLabel(task("d", interval = 1), context))
    }
}
