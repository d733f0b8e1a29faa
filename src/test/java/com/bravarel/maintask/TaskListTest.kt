/*
 * Exercises the list's card actions and filters in the running activity. Each test starts from
 * FreshApp's empty database, with rows inserted straight through the DAOs. Due labels follow from
 * lastDoneAt and the 7-day default interval of task(), so each test sets lastDoneAt some days back
 * to land on a known label. After each action and its Undo, the test checks both the shown text
 * and the stored rows.
 */
package com.bravarel.maintask

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.onNodeWithContentDescription
import com.bravarel.maintask.data.DateLogic
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TaskListTest {
    /**
     * FreshApp at order 0 resets the database before the activity rule launches MainActivity.
     */
    @get:Rule(order = 0) val fresh = FreshApp()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun waitForText(text: String) = compose.waitForText(text)
    private fun waitForNoText(text: String) = compose.waitForNoText(text)

    @Test
    fun markDoneMovesTheDueDateAndUndoRestoresIt() {
        // Done 8 days ago with a 7-day interval, the task was due yesterday, so the card reads 1
        // day late.
        val before = System.currentTimeMillis() - 8 * DAY
        val id = insertTask(task("Vacuum", lastDoneAt = before), "Bags")
        // Checks the only checklist item, so the test can see Mark as done clear it and Undo
        // restore it.
        runBlocking { db().checklistItemDao().checkAll(listOf(db().checklistItemDao().getForTaskOnce(id).single().id)) }
        waitForText("1 day late")
        compose.onAllNodesWithContentDescription("Mark as done")[0].performClick()
        // Done now, the task is next due 7 days ahead.
        waitForText("In 7 days")
        runBlocking {
            // Marking done writes one history row and unchecks the task's checklist items.
            assertEquals(1, db().taskHistoryDao().getAll().size)
            assertTrue(db().checklistItemDao().getForTaskOnce(id).none { it.isChecked })
        }
        compose.onNodeWithText("Undo").performClick()
        waitForText("1 day late")
        runBlocking {
            // Undo puts back the exact earlier lastDoneAt, removes the history row and checks the
            // item again.
            assertEquals(before, db().taskDao().getById(id)!!.lastDoneAt)
            assertEquals(0, db().taskHistoryDao().getAll().size)
            assertTrue(db().checklistItemDao().getForTaskOnce(id).single().isChecked)
        }
    }

    @Test
    fun snoozeAndSkipChangeTheDueLabelAndSkipCanBeUndone() {
        // Done 5 days ago with a 7-day interval, the task is due in 2 days.
        val id = insertTask(task("Lawn", lastDoneAt = System.currentTimeMillis() - 5 * DAY))
        waitForText("In 2 days")
        compose.onNodeWithContentDescription("Snooze").performClick()
        // A snooze counts from the due date, not from today: 2 + 3 = 5 days.
        compose.onNodeWithText("3 days").performClick()
        waitForText("Snoozed · in 5 days")

        compose.onNodeWithContentDescription("Snooze").performClick()
        compose.onNodeWithText("Skip this time").performClick()
        // Skipping passes over the snoozed date and adds one interval, 5 + 7 = 12 days, and it
        // clears the snooze.
        waitForText("In 12 days")
        runBlocking { assertEquals(0L, db().taskDao().getById(id)!!.snoozedUntil) }
        compose.onNodeWithText("Undo").performClick()
        waitForText("Snoozed · in 5 days")

        // Once it is due, the same card swipes to the snooze dialog.
        runBlocking { db().taskDao().update(db().taskDao().getById(id)!!.copy(snoozedUntil = 0L, lastDoneAt = System.currentTimeMillis() - 7 * DAY)) }
        // Done 7 days ago with no snooze puts the due date on today.
        waitForText("Today")
        // A left swipe on a due card opens the same snooze dialog as the Snooze button.
        compose.onNodeWithText("Lawn").performTouchInput { swipeLeft() }
        waitForText("Skip this time")
    }

    @Test
    fun aDoneOneShotTaskIsDeletedWithUndo() {
        // A one-shot done today, with today's start as its target, shows as Done.
        val id = insertTask(task("Call the plumber", type = "ONE_SHOT", lastDoneAt = System.currentTimeMillis(),
            targetDate = DateLogic.startOfDay(System.currentTimeMillis())))
        waitForText("Call the plumber")
        compose.onNodeWithText("Done").assertExists()
        // Deleting a done card asks nothing: the row is gone at once.
        compose.onNodeWithContentDescription("Delete").performClick()
        waitForText("“Call the plumber” deleted")
        runBlocking { assertEquals(null, db().taskDao().getById(id)) }
        compose.onNodeWithText("Undo").performClick()
        // Undo inserts the task again under the same id; Room is polled because the write runs
        // apart from the UI.
        compose.waitUntil(5_000) { runBlocking { db().taskDao().getById(id) } != null }
        waitForText("Call the plumber")
    }

    @Test
    fun categoryTodayAndSearchFiltersNarrowTheList() {
        val now = System.currentTimeMillis()
        // Nine tasks, three per category, done 1, 2 and 3 days ago, fall due in 6, 5 and 4 days,
        // so none of them is due today.
        for (icon in listOf("home", "car", "garden")) for (i in 1..3) insertTask(task("$icon task $i", icon = icon, lastDoneAt = now - i * DAY))
        // This is the only task due today, and its checklist item holds the word bags that the
        // search later finds.
        insertTask(task("Due home task", icon = "home", lastDoneAt = now - 7 * DAY), "Filter bags")
        waitForText("Due home task")

        compose.onNodeWithText("Car").performClick()
        waitForNoText("home task 3")
        compose.onNodeWithText("car task 1").assertExists()
        compose.onNodeWithText("All").performClick()
        waitForText("home task 1")

        // Today (1) toggles: the first click narrows the list to the one due task, the second
        // lifts the filter and the third sets it again.
        compose.onNodeWithText("Today (1)").performClick()
        waitForNoText("car task 3")
        compose.onNodeWithText("Today (1)").performClick()
        waitForText("car task 3")
        compose.onNodeWithText("Today (1)").performClick()
        waitForNoText("car task 3")
        // Marking the only due task done empties the Today view, which then names the next task
        // due, one of those due in 4 days.
        compose.onAllNodesWithContentDescription("Mark as done")[0].performClick()
        waitForText("All done for today!")
        compose.onNodeWithText("Next: home task 3", substring = true).assertExists()
        compose.onNodeWithText("Show all").performClick()
        waitForText("car task 3")

        compose.onNodeWithContentDescription("Search").performClick()
        // The lower-case bags matches Filter bags, a checklist item rather than a title.
        compose.onNode(hasText("Search tasks")).performTextInput("bags")
        waitForNoText("car task 3")
        compose.onNodeWithText("Due home task").assertExists()
        compose.onNode(hasContentDescription("Clear search")).performClick()
        // An empty substring matches any editable node, and after clearing, the search field is
        // that node.
        compose.onNode(hasText("", substring = true).and(androidx.compose.ui.test.hasSetTextAction())).performTextInput("zzz")
        waitForText("No matching task")
    }

    @Test
    fun demoModeShowsTheDemoTasksAndSwitchingBackShowsTheRealOnes() {
        insertTask(task("My real task"))
        waitForText("My real task")
        compose.onNodeWithContentDescription("Menu").performClick()
        // Demo mode replaces the list with demo tasks, among them Vacuum, and hides the real ones;
        // a second tap brings the real ones back.
        compose.onNodeWithText("Demo mode").performClick()
        waitForText("Vacuum")
        compose.onNodeWithText("My real task").assertDoesNotExist()
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Demo mode").performClick()
        waitForText("My real task")
        compose.onNodeWithText("Vacuum").assertDoesNotExist()
    }
}
