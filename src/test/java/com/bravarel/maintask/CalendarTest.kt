/*
 * Tests the calendar in two ways. The first goes through MainActivity's screen, placing a
 * one-shot, an every-30-days and a weekly task in next month and tapping days to find them. The
 * second calls occurrencesInMonth directly for each recurrence type and for a snooze.
 */
package com.bravarel.maintask

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.ui.occurrencesInMonth
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Runs under Robolectric with a fixed 360 by 640 dp xhdpi screen configuration.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CalendarTest {
    /**
     * FreshApp runs before the compose rule starts MainActivity.
     */
    @get:Rule(order = 0) val fresh = FreshApp()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Local midnight of a date, in epoch milliseconds, the form in which tasks store their dates.
     */
    private fun millis(date: LocalDate) = date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    @Test
    fun theCalendarShowsTheDaysOfEachTaskAndOpensThem() {
        val next = LocalDate.now().plusMonths(1).withDayOfMonth(1)
        insertTask(task("Dentist", type = "ONE_SHOT", lastDoneAt = 0L, targetDate = millis(next.withDayOfMonth(10))))
        // Done 30 days before the 12th with a 30-day interval, so its next due day is the 12th.
        insertTask(task("Oil change", interval = 30, lastDoneAt = millis(next.withDayOfMonth(12).minusDays(30))))
        // Maps java.time's Monday=1 to Sunday=7 onto a bit index with Sunday=1: Monday gives 2,
        // Saturday 7 and Sunday 1, which matches 1 shl 2 giving Mondays below.
        val weekday = next.withDayOfMonth(20).dayOfWeek.value % 7 + 1
        insertTask(task("Yoga", type = "WEEKLY", weekDays = 1 shl weekday))
        compose.waitForText("Dentist")
        compose.onNodeWithContentDescription("Calendar").performClick()
        compose.waitForText("Calendar")
        // The > button moves the calendar from this month to next month.
        compose.onNodeWithText(">").performClick()
        compose.waitForText(next.month.getDisplayName(TextStyle.FULL, Locale.getDefault()))
        compose.onNodeWithText("20").performClick()
        compose.waitForText("Yoga")
        compose.onNodeWithText("12").performClick()
        compose.waitForText("Oil change")
        // The 11th holds none of the three tasks.
        compose.onNodeWithText("11").performClick()
        compose.waitForText("No task on this day")
        compose.onNodeWithText("10").performClick()
        // Tapping the task in the day list opens its detail, where Done and Snooze appear.
        compose.onNodeWithText("Dentist").performClick()
        compose.waitForText("Done")
        compose.onNodeWithText("Snooze").assertExists()
    }

    @Test
    fun occurrencesFollowEachRecurrenceAndTheSnooze() {
        // Builds a task last done on 1 March 2026 with only the fields a case needs.
        fun t(type: String, interval: Int = 0, last: LocalDate = LocalDate.of(2026, 3, 1), week: Int = 0, month: Int = 0) =
            Task(title = "t", intervalDays = interval, lastDoneAt = millis(last), iconKey = "home", recurrenceType = type,
                weekDays = week, monthDays = month)
        // March 2026 starts on a Sunday; months are zero-based here.
        assertEquals(listOf(11, 21, 31), t("DAYS", 10).occurrencesInMonth(2026, 2))
        // Bit 2 is Monday, so the days are 2 March 2026 and every seventh day after.
        assertEquals(listOf(2, 9, 16, 23, 30), t("WEEKLY", week = 1 shl 2).occurrencesInMonth(2026, 2))
        // In February 2026, bit 15 gives the 15th and bit 0 gives the 28th, the month's last day.
        assertEquals(listOf(15, 28), t("MONTHLY", month = (1 shl 15) or 1).occurrencesInMonth(2026, 1))
        // A snooze to the 20th replaces the 21st, and the 10-day steps continue from it, giving 20
        // and 30.
        assertEquals(listOf(20, 30), t("DAYS", 10).copy(snoozedUntil = millis(LocalDate.of(2026, 3, 20))).occurrencesInMonth(2026, 2))
        assertEquals(listOf(5), t("ONE_SHOT").copy(targetDate = millis(LocalDate.of(2026, 4, 5))).occurrencesInMonth(2026, 3))
        // A one-shot with no target date has no day in the calendar.
        assertEquals(emptyList<Int>(), t("ONE_SHOT").occurrencesInMonth(2026, 3))
    }
}
