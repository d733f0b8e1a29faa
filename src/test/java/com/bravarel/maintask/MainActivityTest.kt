/*
 * Runs MainActivity under Robolectric and checks what different launch intents open. The cases are
 * the plain list (also saved as a screenshot with its texts printed), the today shortcut, the
 * someday digest, shared text, a shared image, old and too-new transfer codes, and a task id
 * delivered to an activity already running. Tests seed tasks with insertTask after FreshApp has
 * run, then wait for texts with waitForText.
 */
package com.bravarel.maintask

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ActivityScenario
import com.bravarel.maintask.data.DateLogic
import com.bravarel.maintask.notification.NotificationHelper
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes Robolectric draw real pixels, which the screenshot in
 * startShowsTheTaskList needs.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainActivityTest {
    @get:Rule(order = 0) val fresh = FreshApp()
    /**
     * An empty compose rule lets each test start the activity itself, with the intent it needs.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * The default intent is a plain launch of MainActivity.
     */
    private fun launch(intent: Intent = Intent(context, MainActivity::class.java)) = ActivityScenario.launch<MainActivity>(intent)

    /**
     * A text/plain ACTION_SEND intent, in the form another app's share delivers it.
     */
    private fun send(text: String) = Intent(context, MainActivity::class.java).setAction(Intent.ACTION_SEND)
        .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    /** The start command of the README: the first screen as target/screens/main.png, and its texts. */
    @Test
    fun startShowsTheTaskList() {
        insertTask(task("Water the plants", interval = 3))
        launch().use { scenario ->
            compose.waitForText("Water the plants")
            // The folder is relative to the test's working directory and is created if missing.
            File("target/screens").mkdirs()
            scenario.onActivity {
                it.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, File("target/screens/main.png").outputStream())
            }
            // An empty substring matches every node that has text, and each text found is printed.
            compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
                .flatMap { node -> node.config.getOrElse(SemanticsProperties.Text) { emptyList() } }
                .forEach { println("screen text: $it") }
        }
    }

    @Test
    fun theTodayShortcutOpensTheListFilteredOnToday() {
        // With the helper's default interval, which the last test shows as every 7 days, a task
        // done 7 days ago is due now and one done just now is not.
        insertTask(task("Due now", lastDoneAt = System.currentTimeMillis() - 7 * DAY))
        insertTask(task("Due later", lastDoneAt = System.currentTimeMillis()))
        // OPEN_TODAY_EXTRA makes the list open with the today filter on.
        launch(Intent(context, MainActivity::class.java).putExtra(OPEN_TODAY_EXTRA, true)).use {
            compose.waitForText("Due now")
            compose.onNodeWithText("Due later").assertDoesNotExist()
        }
    }

    @Test
    fun theSomedayDigestOpensTheListAtTheSomedaySection() {
        // Twelve recurring chores come before the someday section, so reaching it needs a scroll.
        for (i in 1..12) insertTask(task("Chore $i", interval = 30 + i))
        insertTask(task("Paint the shed", type = "ONE_SHOT", lastDoneAt = 0L))
        launch(Intent(context, MainActivity::class.java).putExtra(NotificationHelper.OPEN_SOMEDAY_EXTRA, true)).use {
            compose.waitForText("Paint the shed")
            compose.onAllNodesWithText("Someday")[0].assertExists()
            // Chore 1 is no longer composed, which shows the list moved down to the someday
            // section.
            compose.onNodeWithText("Chore 1").assertDoesNotExist()
        }
    }

    @Test
    fun sharedTextOpensTheFormPrefilled() {
        // The first line becomes the title and the second the note, while lines starting with -
        // become checklist items, [x] among them.
        launch(send("Picnic\nBring a blanket\n- Bread\n- [x] Cheese")).use {
            compose.waitForText("Task received")
            compose.onNodeWithText("Picnic").assertExists()
            compose.onNodeWithText("Bring a blanket").assertExists()
            compose.onNodeWithText("Bread").assertExists()
            compose.onNodeWithText("Cheese").assertExists()
        }
    }

    @Test
    fun aSharedImageOpensTheFormWithThePhoto() {
        val file = File(context.cacheDir, "photo.jpg")
        // A small real JPEG in the cache folder, shared by file URI.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file.outputStream())
        val intent = Intent(context, MainActivity::class.java).setAction(Intent.ACTION_SEND).setType("image/jpeg")
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
        launch(intent).use {
            compose.waitForText("Task received")
            // Remove photo appears only when the form holds the attached image.
            compose.waitForText("Remove photo")
        }
    }

    @Test
    fun aTransferCodeOpensTheFormAndATooNewOneTheUpdateDialog() {
        // A MAINTASK: transfer code in format 1 that repeats every 365 days.
        launch(send("MAINTASK:{\"f\":1,\"a\":\"1.0\",\"t\":\"Bleed radiators\",\"r\":\"DAYS\",\"d\":365}")).use {
            compose.waitForText("Task received")
            compose.onNodeWithText("Bleed radiators").assertExists()
            compose.onNodeWithText("Every 365 days").assertExists()
        }
        // Format 99 is too new, so the update dialog names the sender's app version, 9.0.
        launch(send("MAINTASK:{\"f\":99,\"a\":\"9.0\",\"t\":\"From the future\"}")).use {
            compose.waitForText("Update needed")
            compose.onNodeWithText("(9.0)", substring = true).assertExists()
        }
    }

    @Test
    fun anIntentReachingTheRunningActivityOpensItsTask() {
        // insertTask returns the new row id, which the intent below carries.
        val id = insertTask(task("Check the tyres", lastDoneAt = DateLogic.startOfDay(System.currentTimeMillis())))
        // buildActivity keeps a controller, so a later intent can reach this same activity through
        // newIntent.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.waitForText("Check the tyres")
        // The task_id extra on a new intent opens that task's detail, recognised here by its
        // recurrence text and the Done button.
        controller.newIntent(Intent(context, MainActivity::class.java).putExtra("task_id", id))
        compose.waitForText("Every 7 days")
        compose.onNodeWithText("Done").assertExists()
        // With no scenario use block here, the activity is torn down by hand.
        controller.pause().stop().destroy()
    }
}
