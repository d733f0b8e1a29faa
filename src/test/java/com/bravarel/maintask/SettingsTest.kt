/*
 * Runs MainActivity under Robolectric, with native graphics and a fixed 360×640 dp screen, and
 * drives the Settings and About screens through Compose finders. Rule order 0 puts FreshApp
 * outside the empty Compose rule, which attaches to activities that ActivityScenario launches. One
 * test samples a screenshot pixel to see a theme change survive recreation, and another checks
 * that each clicked setting reaches its preference reader. A third exports a backup, wipes the
 * tasks and photo, imports the backup back and then offers a non-backup file. The last counts
 * completions on About.
 */
package com.bravarel.maintask

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ActivityScenario
import com.bravarel.maintask.data.AppPreference
import com.bravarel.maintask.data.AttachmentStorage
import com.bravarel.maintask.notification.NotificationPreference
import com.bravarel.maintask.ui.theme.AppTheme
import com.bravarel.maintask.ui.theme.ThemeChoice
import com.bravarel.maintask.ui.theme.ThemeMode
import com.bravarel.maintask.ui.theme.ThemePreference
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SettingsTest {
    @get:Rule(order = 0) val fresh = FreshApp()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private fun openMenu(item: String) {
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText(item).performClick()
    }

    /** The colour of the top bar, from a screenshot. */
    private fun topBarPixel(scenario: ActivityScenario<MainActivity>): Int {
        // Compose is let settle before drawing, or the pixel could come from a frame before the
        // last change.
        compose.waitForIdle()
        // A local var carries the value out, since the onActivity callback cannot return it.
        var pixel = 0
        // At xhdpi, pixel (20, 20) is about 10 dp from the top-left corner, taken to lie inside
        // the top bar.
        scenario.onActivity { pixel = it.window.decorView.drawToBitmap().getPixel(20, 20) }
        return pixel
    }

    /** Answers the document picker that [click] opens with [uri]. */
    private fun pickDocument(scenario: ActivityScenario<MainActivity>, uri: Uri, click: () -> Unit) {
        click()
        scenario.onActivity {
            // The click started the picker for a result, and the recorded request is answered with
            // RESULT_OK and uri, so the app's result handler runs without a real picker.
            val request = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    @Test
    fun aNewThemeAndModeRecolourTheAppAndAreKept() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForText("No task yet")
            // The default colour is kept to show that Coral with Dark changes it.
            val before = topBarPixel(scenario)
            openMenu("Settings")
            compose.onNodeWithText("Theme").performClick()
            compose.onNodeWithText("Coral").performClick()
            compose.onNodeWithText("Dark").performClick()
            // CORAIL is the enum constant behind the label Coral, and the choice is readable at
            // once, before any recreate.
            assertEquals(ThemeChoice(AppTheme.CORAIL, ThemeMode.DARK), ThemePreference.get(context))
            val coral = topBarPixel(scenario)
            assertNotEquals(before, coral)
            // Recreating rebuilds the activity, so the colour must come back from the stored
            // ThemePreference, and the Settings screen is awaited before sampling.
            scenario.recreate()
            compose.waitForText("Settings")
            assertEquals(coral, topBarPixel(scenario))
        }
    }

    @Test
    fun eachSettingIsReadBackByTheCodeThatUsesIt() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("No task yet")
            openMenu("Settings")
            // Each click picks one option: 12h is read back as hour 12, Day before as "J1", Every
            // week as 7 and 30 days as 30.
            compose.onNodeWithText("12h").performClick()
            compose.onNodeWithText("Day before").performClick()
            compose.onNodeWithText("Every week").performClick()
            compose.onNodeWithText("30 days").performScrollTo().performClick()
            compose.onNodeWithText("Swipe on cards").performScrollTo()
            // onNode demands a single match, so the swipe switch must be the only toggleable node
            // on screen; turning it off reads back as false.
            compose.onNode(androidx.compose.ui.test.isToggleable()).performClick()
        }
        // The reads run after use has closed the activity, so they check stored values, not what
        // was shown.
        assertEquals(12, NotificationPreference.getHour(context))
        assertEquals("J1", NotificationPreference.getAdvance(context))
        assertEquals(7, NotificationPreference.getOverdueEvery(context))
        assertEquals(30, AppPreference.getRetentionDays(context))
        assertFalse(AppPreference.isSwipeEnabled(context))
    }

    @Test
    fun aBackupBringsBackTasksChecklistsAndPhotosAndAnotherFileIsRefused() {
        // A 20×20 bitmap is saved as an attachment, and its returned file name links it to the
        // first task.
        val photo = AttachmentStorage.saveBitmap(context, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888))!!
        // The trailing strings become checklist items: one, two and one, four in all, as counted
        // after import.
        insertTask(task("Boiler service", interval = 365).copy(attachmentFileName = photo), "Call the engineer")
        insertTask(task("Gutters", interval = 180), "Ladder", "Gloves")
        insertTask(task("Smoke alarms", interval = 30), "Battery")
        val backup = File(context.cacheDir, "backup.zip")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForText("Gutters")
            openMenu("Settings")
            pickDocument(scenario, Uri.fromFile(backup)) { compose.onNodeWithText("Export a backup").performScrollTo().performClick() }
            // The toast is the signal that the export to backup.zip has finished.
            waitUntil { ShadowToast.getTextOfLatestToast() == "Backup exported." }
        }
        // Room rejects clearAllTables on the main thread, so it runs on a joined worker thread.
        kotlin.concurrent.thread { db().clearAllTables() }.join()
        // Deleting the photo too means its return can only come from the backup.
        AttachmentStorage.delete(context, photo)

        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForText("No task yet")
            openMenu("Settings")
            pickDocument(scenario, Uri.fromFile(backup)) { compose.onNodeWithText("Import a backup").performScrollTo().performClick() }
            // Import first asks for confirmation, stating how many tasks the file holds, 3 here.
            compose.waitForText("The backup holds 3 tasks")
            compose.onNodeWithText("Import").performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "Backup imported." }
            val tasks = runBlocking { db().taskDao().getAllTasksOnce() }
            // Titles are compared in the order getAllTasksOnce returns them.
            assertEquals(listOf("Boiler service", "Gutters", "Smoke alarms"), tasks.map { it.title })
            assertEquals(4, runBlocking { db().checklistItemDao().getAll() }.size)
            assertTrue(AttachmentStorage.fileFor(context, photo).exists())

            // A plain text file stands for any non-backup input and must be refused with the
            // message awaited below.
            val notes = File(context.cacheDir, "notes.txt").apply { writeText("just some notes") }
            pickDocument(scenario, Uri.fromFile(notes)) { compose.onNodeWithText("Import a backup").performScrollTo().performClick() }
            waitUntil { ShadowToast.getTextOfLatestToast() == "This file is not a Maintask backup." }
        }
    }

    @Test
    fun theAboutScreenCountsTheCompletedTasks() {
        insertTask(task("One", lastDoneAt = System.currentTimeMillis() - 8 * DAY))
        insertTask(task("Two", lastDoneAt = System.currentTimeMillis() - 8 * DAY))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Two")
            // Index 0 is taken again after the list refreshes, so waiting for "In 7 days" lets the
            // first completion land before the second tap.
            compose.onAllNodesWithContentDescription("Mark as done")[0].performClick()
            compose.waitForText("In 7 days")
            compose.onAllNodesWithContentDescription("Mark as done")[0].performClick()
            // Each Mark as done raises the completed count kept in AppPreference, so two taps give
            // 2.
            waitUntil { AppPreference.getCompletedCount(context) == 2 }
            openMenu("About")
            compose.waitForText("2 tasks completed since")
            compose.onNodeWithText("Version 1.0").assertExists()
        }
    }
}
