/*
 * Opens MainActivity with a task_id extra and checks the task screen against the stored rows. It
 * covers the due label, interval and note, ticking and adding checklist items, and the Done,
 * History and Snooze controls. UI steps are followed by waits on the database rather than instant
 * reads. The second test opens the screen twice, so Snooze starts from the state Done left.
 */
package com.bravarel.maintask

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.bravarel.maintask.data.TaskHistory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The task screen, opened as a notification tap opens it (extra task_id). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TaskActionScreenTest {
    @get:Rule(order = 0) val fresh = FreshApp()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private fun open(id: Int) = ActivityScenario.launch<MainActivity>(
        Intent(context, MainActivity::class.java).putExtra("task_id", id))

    @Test
    fun showsTheTaskAndItsChecklistAndChecksAndAddsItems() {
        // A 30-day interval done ten days ago leaves 30 − 10 = 20 days, hence "In 20 days".
        val id = insertTask(task("Clean the oven", interval = 30, lastDoneAt = System.currentTimeMillis() - 10 * DAY, note = "Use the paste"), "Racks")
        open(id).use {
            compose.waitForText("In 20 days")
            compose.onNodeWithText("Every 30 days").assertExists()
            compose.onNodeWithText("Use the paste").assertExists()
            compose.onNodeWithText("Racks").performClick()
            // Tapping the label ticks the item, and the stored single item is polled for up to 5 s
            // until it is checked.
            compose.waitUntil(5_000) { runBlocking { db().checklistItemDao().getForTaskOnce(id) }.single().isChecked }
            compose.onNodeWithText("Add item").performScrollTo().performClick()
            // onNode demands a single match, so the field opened by Add item must be the only
            // editable node.
            compose.onNode(hasSetTextAction()).performTextInput("Door seal")
            compose.onNodeWithContentDescription("Add item").performClick()
            compose.waitForText("Door seal")
            // The new item is stored after the existing one.
            assertEquals(listOf("Racks", "Door seal"), runBlocking { db().checklistItemDao().getForTaskOnce(id) }.map { it.label })
        }
    }

    @Test
    fun doneAndSnoozeAreAppliedAndTheHistoryIsShown() {
        // An interval of 10 done 12 days ago makes the task 2 days late; the history row from that
        // time gives History an entry, and Done makes two.
        val id = insertTask(task("Descale", interval = 10, lastDoneAt = System.currentTimeMillis() - 12 * DAY))
        runBlocking { db().taskHistoryDao().insert(TaskHistory(taskId = id, doneAt = System.currentTimeMillis() - 12 * DAY)) }
        open(id).use {
            compose.waitForText("2 days late")
            compose.onNodeWithContentDescription("History").performClick()
            compose.onNodeWithText("Done on", substring = true).assertExists()
            compose.onNodeWithText("Close").performClick()
            compose.onNodeWithText("Done").performScrollTo().performClick()
            compose.waitUntil(5_000) { runBlocking { db().taskHistoryDao().getAll() }.size == 2 }
            // After Done, the next due date is ten days from today.
            compose.waitForText("In 10 days")
        }
        open(id).use {
            compose.waitForText("In 10 days")
            compose.onNodeWithText("Snooze").performScrollTo().performClick()
            compose.onNodeWithText("7 days").performClick()
            waitUntil { runBlocking { db().taskDao().getById(id) }!!.snoozedUntil > 0 }
            // Snoozing 7 days on a task due in 10 puts snoozedUntil past 16 days ahead, so the
            // snooze counts from the due date, not from today.
            assertTrue(runBlocking { db().taskDao().getById(id) }!!.snoozedUntil > System.currentTimeMillis() + 16 * DAY)
        }
    }
}
