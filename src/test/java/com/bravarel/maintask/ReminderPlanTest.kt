/*
 * Checks ReminderPlan's pure scheduling rules, without any Android component. It covers which
 * reminders a task yields for a default hour and advance code, how the task's own settings beat
 * those defaults, when the next overdue check falls, and how the overdue summary is cut. Every
 * expected time is built with the same DateLogic and getNextDueAt calls, so the tests pin how
 * those helpers combine rather than fixed clock values.
 */
package com.bravarel.maintask

import com.bravarel.maintask.data.DateLogic
import com.bravarel.maintask.data.getNextDueAt
import com.bravarel.maintask.notification.Reminder
import com.bravarel.maintask.notification.ReminderPlan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ReminderPlanTest {
    /**
     * JUnit builds a new instance for each test, so each test compares against one fixed instant
     * rather than a moving clock.
     */
    private val now = System.currentTimeMillis()

    @Test
    fun remindersFireAtTheTaskHourOnTheDueDayAndTheAdvanceDaysBefore() {
        // An interval of 10 done now puts the due day ten days ahead, so the J3 advance reminder,
        // seven days ahead, is still in the future and is not dropped.
        val t = task("t", interval = 10, lastDoneAt = now)
        val due = getNextDueAt(t)
        // The advance reminder comes first, then the due one; the advance Reminder carries its day
        // count, 3, read from "J3".
        assertEquals(
            listOf(Reminder(Reminder.Kind.ADVANCE, DateLogic.atHour(DateLogic.addCalendarDays(due, -3), 11), 3),
                Reminder(Reminder.Kind.DUE, DateLogic.atHour(due, 11))),
            ReminderPlan.remindersFor(t, 11, "J3", now),
        )
        // The task's own hour and advance win over the defaults; J0 means no advance reminder.
        assertEquals(listOf(Reminder(Reminder.Kind.DUE, DateLogic.atHour(due, 7))),
            ReminderPlan.remindersFor(t.copy(notifyHour = 7, notifyAdvance = "J0"), 11, "J3", now))
        // Reminders already past are left out: a late task has none.
        assertTrue(ReminderPlan.remindersFor(task("late", interval = 2, lastDoneAt = now - 5 * DAY), 11, "J1", now).isEmpty())
        assertTrue(ReminderPlan.remindersFor(t.copy(isDisabled = true), 11, "J3", now).isEmpty())
        assertTrue(ReminderPlan.remindersFor(task("someday", type = "ONE_SHOT", lastDoneAt = 0L), 11, "J3", now).isEmpty())
        // An unparsable default code gives null, while a task's own "J12" beats the default and is
        // not limited to one digit.
        assertNull(ReminderPlan.advanceDaysFor(t, "bad"))
        assertEquals(12, ReminderPlan.advanceDaysFor(t.copy(notifyAdvance = "J12"), "J3"))
    }

    @Test
    fun theOverdueCheckRunsAtTheNextReminderHourAndTheSummaryShowsFiveRows() {
        val morning = DateLogic.atHour(now, 8)
        // At 08:00 the check set for 11 falls later today; at exactly 11:00 it moves to 11:00
        // tomorrow, so an equal time counts as passed.
        assertEquals(DateLogic.atHour(now, 11), ReminderPlan.nextOverdueCheck(11, morning))
        assertEquals(DateLogic.atHour(DateLogic.addCalendarDays(now, 1), 11), ReminderPlan.nextOverdueCheck(11, DateLogic.atHour(now, 11)))
        // Seven late entries: summaryLines keeps the first five and reports 7 − 5 = 2 left out,
        // while three entries are kept whole with 0 left out.
        val late = (1..7).map { "t$it" to it }
        assertEquals(late.take(5) to 2, ReminderPlan.summaryLines(late))
        assertEquals(late.take(3) to 0, ReminderPlan.summaryLines(late.take(3)))
    }
}
