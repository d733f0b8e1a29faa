/*
 * Drives the task form through the real activity on a 360×640 dp screen. Each test starts from the
 * empty database that FreshApp opens, taps and types through Compose semantics, then checks both
 * the shown text and the rows Room stored. The helpers find the form's editable title and its
 * scrolled-to Confirm button. openNewTaskForm waits for the form's Recurrence section, so typing
 * never starts before the form is shown.
 */
package com.bravarel.maintask

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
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
class TaskFormTest {
    /**
     * Order 0 runs before the activity rule at order 1, so MainActivity starts on the freshly
     * opened database and WorkManager.
     */
    @get:Rule(order = 0) val fresh = FreshApp()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /** The form's Confirm button at the end of its scrolling column. */
    private fun save() = compose.onNode(hasText("Confirm") and hasAnyAncestor(hasScrollAction())).performScrollTo().performClick()

    /**
     * The field is found by its Title label rather than its content, so the same matcher works
     * whether the field is empty or filled.
     */
    private fun titleField() = compose.onNode(hasSetTextAction() and hasText("Title"))

    /** From the empty list, the + button opens a blank form. */
    private fun openNewTaskForm() {
        // The empty-list message shows that the list has loaded with no rows before + is tapped.
        compose.waitForText("No task yet")
        compose.onNodeWithContentDescription("New task").performClick()
        // Recurrence is a section of the form, so seeing it means the form is open.
        compose.waitForText("Recurrence")
    }

    @Test
    fun aNewTaskIsSavedWithItsChecklistAndShownInTheList() {
        openNewTaskForm()
        titleField().performTextInput("Descale the kettle")
        compose.onNodeWithText("Weekly").performClick()
        compose.onNodeWithText("Mon").performClick()
        // Add item creates an empty checklist row, and its field, labelled Élément, then takes the
        // item's label.
        compose.onNodeWithText("Add item").performScrollTo().performClick()
        compose.onNode(hasSetTextAction() and hasText("Élément")).performScrollTo().performTextInput("Vinegar")
        // Scrolls the reminder section into view so the 2h chip can be clicked; notifyHour should
        // then be 2.
        compose.onNodeWithText("Reminder hour").performScrollTo()
        compose.onNodeWithText("2h").performClick()
        save()
        compose.waitForText("Descale the kettle")
        compose.waitForText("Added for")
        // single() also fails if more than one task was stored.
        val saved = runBlocking { db().taskDao().getAllTasksOnce() }.single()
        assertEquals("WEEKLY", saved.recurrenceType)
        // Monday is bit 2 of weekDays, so 1 shl 2 = 4 means Monday alone.
        assertEquals(1 shl 2, saved.weekDays)
        assertEquals(2, saved.notifyHour)
        assertEquals(listOf("Vinegar"), runBlocking { db().checklistItemDao().getForTaskOnce(saved.id) }.map { it.label })
    }

    @Test
    fun aSomedayTaskIsAddedForSomedayNotADate() {
        openNewTaskForm()
        titleField().performTextInput("Fix the fence")
        compose.onNodeWithText("Once").performClick()
        compose.onNodeWithText("Someday").performClick()
        save()
        compose.waitForText("Added for Someday")
        // A Someday task has no target date, so no text containing 1970 may appear as a date for
        // it.
        compose.onNode(hasText("1970", substring = true)).assertDoesNotExist()
    }

    @Test
    fun anEmptyTitleIsRefused() {
        openNewTaskForm()
        save()
        // Lets any save started by the click run before the test checks that the form is still
        // open and that nothing was stored.
        compose.waitForIdle()
        compose.onNodeWithText("Recurrence").assertExists()
        assertTrue(runBlocking { db().taskDao().getAllTasksOnce() }.isEmpty())
    }

    @Test
    fun aTaskIsEditedDuplicatedAndDeleted() {
        // The note is shown only on the form, so Blue box tells whether the form is open.
        val id = insertTask(task("Old title", note = "Blue box"), "Screws")
        compose.waitForText("Old title")
        compose.onNodeWithContentDescription("Edit").performClick()
        compose.waitForText("Blue box")
        compose.onNodeWithText("Screws").assertExists()
        titleField().performTextClearance()
        titleField().performTextInput("New title")
        save()
        // Polls Room until the update is stored, since the write is not tied to the UI.
        compose.waitUntil(5_000) { runBlocking { db().taskDao().getById(id) }!!.title == "New title" }
        compose.waitForNoText("Blue box")

        compose.onNodeWithContentDescription("Edit").performClick()
        compose.waitForText("Blue box")
        // Duplicate sits below the fold, so it is scrolled to first; the copy gets the title plus
        // (copy) and its own copy of the checklist.
        compose.onNodeWithContentDescription("Duplicate").performScrollTo().performClick()
        compose.waitForText("New title (copy)")
        // The copy is the one task whose id differs from the original's.
        val copy = runBlocking { db().taskDao().getAllTasksOnce() }.single { it.id != id }
        assertEquals(listOf("Screws"), runBlocking { db().checklistItemDao().getForTaskOnce(copy.id) }.map { it.label })

        compose.waitForText("New title (copy)")
        // Two cards now have an Edit button; [0] opens the first.
        compose.onAllNodesWithContentDescription("Edit")[0].performClick()
        compose.waitForText("Blue box")
        // The icon button with the content description Delete only asks; the dialog's text button
        // Delete confirms.
        compose.onNodeWithContentDescription("Delete").performScrollTo().performClick()
        compose.onNodeWithText("Delete this task?").assertExists()
        compose.onNodeWithText("Delete").performClick()
        // After the deletion, one of the two tasks remains.
        compose.waitUntil(5_000) { runBlocking { db().taskDao().getAllTasksOnce() }.size == 1 }
    }

    @Test
    fun leavingWithChangesAsksToDiscardThem() {
        insertTask(task("Keep me"))
        compose.waitForText("Keep me")
        compose.onNodeWithContentDescription("Edit").performClick()
        compose.waitForText("Recurrence")
        // Appends to Keep me, so leaving the form now has unsaved changes.
        titleField().performTextInput(" changed")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Discard changes?").assertExists()
        compose.onNodeWithText("Discard").performClick()
        compose.waitForText("Keep me")
        // Discarding leaves the stored title unchanged.
        compose.onNodeWithText("Keep me changed").assertDoesNotExist()
    }
}
