/*
 * Tests the rules behind the list and the settings. It covers how TaskListSections splits and
 * filters tasks and how ThemeRules reads saved theme names and picks dark mode. It also covers
 * when AppPreference shows the backup banner, and how the completed counter and its start date
 * behave.
 */
package com.bravarel.maintask

import android.content.Context
import com.bravarel.maintask.data.AppPreference
import com.bravarel.maintask.ui.TaskListSections
import com.bravarel.maintask.ui.theme.AppTheme
import com.bravarel.maintask.ui.theme.ThemeMode
import com.bravarel.maintask.ui.theme.ThemeRules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The list's sections and filters, the saved theme, and the banner and counter preferences. */
@RunWith(RobolectricTestRunner::class)
class ListRulesTest {
    /**
     * One fixed instant is used for every task and call in a test, so due checks cannot drift
     * while it runs.
     */
    private val now = System.currentTimeMillis()

    @Test
    fun tasksFallIntoSectionsAndTheFiltersNarrowThem() {
        // One task for each case: recent, overdue with icon car, a never-done one-shot, a disabled
        // task with note oil, and a one-shot done now.
        val tasks = listOf(
            task("later", lastDoneAt = now).copy(id = 1),
            task("late", lastDoneAt = now - 9 * DAY, icon = "car").copy(id = 2),
            task("someday", type = "ONE_SHOT", lastDoneAt = 0L).copy(id = 3),
            task("paused", note = "oil").copy(id = 4, isDisabled = true),
            task("done", type = "ONE_SHOT", lastDoneAt = now, targetDate = now).copy(id = 5),
        )
        // The arguments, by their use below, are the today filter, the category, the search text,
        // now, and checklist labels by task id.
        val all = TaskListSections.of(tasks, false, null, "", now, emptyMap())
        // Among active tasks, the overdue one comes first.
        assertEquals(listOf(listOf(2, 1), listOf(3), listOf(4), listOf(5)),
            listOf(all.active, all.someday, all.paused, all.done).map { s -> s.map { it.id } })
        // Rows: late, later, header, someday, header, paused, header, done.
        assertEquals(3, all.indexOf(3))
        // indexOf counts the header rows, so the done task sits at 7.
        assertEquals(7, all.indexOf(5))
        // The today filter keeps only the overdue task.
        assertEquals(listOf(2), TaskListSections.of(tasks, true, null, "", now, emptyMap()).all.map { it.id })
        // Category car matches the task whose icon is car.
        assertEquals(listOf(2), TaskListSections.of(tasks, false, "car", "", now, emptyMap()).all.map { it.id })
        // Search ignores case and looks at the note.
        assertEquals(listOf(4), TaskListSections.of(tasks, false, null, "OIL", now, emptyMap()).all.map { it.id })
        // Search also looks at the checklist labels from the map.
        assertEquals(listOf(1), TaskListSections.of(tasks, false, null, "filter", now, mapOf(1 to listOf("Air filter"))).all.map { it.id })
    }

    @Test
    fun theSavedThemeIsReadBackAndTheRetiredOneMapsToCobaltDark() {
        assertEquals(AppTheme.CORAIL to ThemeMode.LIGHT, ThemeRules.read("CORAIL", "LIGHT"))
        assertEquals(AppTheme.COBALT_PRO to ThemeMode.DARK, ThemeRules.read("NUIT_ELECTRIQUE", null))
        // Unknown theme and mode names both read back as null.
        assertEquals(null to null, ThemeRules.read("GONE", "NEVER"))
        // SYSTEM follows the system's dark flag, while LIGHT ignores it.
        assertTrue(ThemeRules.isDark(ThemeMode.SYSTEM, true))
        assertFalse(ThemeRules.isDark(ThemeMode.LIGHT, true))
    }

    @Test
    fun theBackupBannerWaitsAWeekAndAnExportOrADismissPutsItOff() {
        // Timestamps are written directly into the app's preference file to set how long ago
        // things happened.
        val prefs = context.getSharedPreferences("maintask_prefs", Context.MODE_PRIVATE)
        // Just after a fresh start, the banner stays hidden.
        assertFalse(AppPreference.shouldShowBackupReminder(context))
        // First seen eight days ago is past the week's wait, so the banner shows.
        prefs.edit().putLong("first_seen_at", now - 8 * DAY).apply()
        assertTrue(AppPreference.shouldShowBackupReminder(context))
        AppPreference.snoozeBackupBanner(context)
        assertFalse(AppPreference.shouldShowBackupReminder(context))
        // Even with the snooze 31 days old, setBackupDone leaves the banner hidden.
        prefs.edit().putLong("backup_banner_snoozed_at", now - 31 * DAY).apply()
        AppPreference.setBackupDone(context)
        assertFalse(AppPreference.shouldShowBackupReminder(context))
    }

    @Test
    fun theCompletedCounterStartsItsDateOnceAndNeverGoesBelowZero() {
        // Decrementing at zero keeps 0 and sets no start date.
        AppPreference.decrementCompletedCount(context)
        assertEquals(0, AppPreference.getCompletedCount(context))
        assertEquals(null, AppPreference.getCompletedSince(context))
        AppPreference.incrementCompletedCount(context)
        // The first increment sets the start date, and the second leaves it unchanged.
        val since = AppPreference.getCompletedSince(context)!!
        AppPreference.incrementCompletedCount(context)
        assertEquals(2, AppPreference.getCompletedCount(context))
        assertEquals(since, AppPreference.getCompletedSince(context))
    }
}
