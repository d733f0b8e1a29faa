/*
 * Covers moving a task between devices. A task can be shared as text through a chooser, or as a QR
 * image whose code decodes back through QrCodes.read and TaskTransfer.decode. It can also be
 * received by scanning a picked image. Launching with the task_id extra opens the task directly,
 * and started intents are read from the Robolectric shadow instead of being run. Native graphics
 * mode lets the card be drawn and read back from real pixels.
 */
package com.bravarel.maintask

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.bravarel.maintask.data.DraftItem
import com.bravarel.maintask.data.QrCodes
import com.bravarel.maintask.data.TaskTransfer
import java.io.File
import org.junit.Assert.assertEquals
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
class ShareQrTest {
    @get:Rule(order = 0) val fresh = FreshApp()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private fun openTask(id: Int) = ActivityScenario.launch<MainActivity>(Intent(context, MainActivity::class.java).putExtra("task_id", id))

    /**
     * Returns the next intent the activity started, failing on !! if none was started.
     */
    private fun startedIntent(scenario: ActivityScenario<MainActivity>): Intent {
        var intent: Intent? = null
        scenario.onActivity { intent = shadowOf(it).nextStartedActivity }
        return intent!!
    }

    @Test
    fun aTaskIsSharedAsText() {
        // A note and one checklist item are given so that each shows up in the shared text.
        val id = insertTask(task("Defrost the freezer", interval = 90, note = "Towels on the floor"), "Ice tray")
        openTask(id).use { scenario ->
            compose.waitForText("Defrost the freezer")
            compose.onNodeWithContentDescription("Share").performClick()
            compose.onNodeWithText("Send the task as text").performClick()
            val chooser = startedIntent(scenario)
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The chooser wraps the real send intent under EXTRA_INTENT, and the text is read from
            // that inner intent with the typed getParcelableExtra overload added in API 33.
            val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            // The title comes first, then the note on the next line, with items as "- " lines and
            // the interval as a repeat line.
            assertTrue(text.startsWith("Defrost the freezer\nTowels on the floor"))
            assertTrue(text.contains("- Ice tray"))
            assertTrue(text.contains("🔁 Every 90 days"))
        }
    }

    @Test
    fun aTaskIsSharedAsAQrCardThatDecodesBackToTheTask() {
        val id = insertTask(task("Defrost the freezer", interval = 90), "Ice tray")
        openTask(id).use { scenario ->
            compose.waitForText("Defrost the freezer")
            compose.onNodeWithContentDescription("Share").performClick()
            compose.onNodeWithText("QR code").performClick()
            compose.waitForText("Scan this code")
            compose.onNodeWithText("Send").performClick()
            // Send shares the card as a PNG, and the card is then read back from
            // shared/maintask-qr.png in the cache directory.
            val send = startedIntent(scenario).getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals("image/png", send.type)
            val read = QrCodes.read(context, Uri.fromFile(File(context.cacheDir, "shared/maintask-qr.png")))!!
            // The cast fails the test if decoding yields any result other than Ok.
            val draft = (TaskTransfer.decode(read.text) as TaskTransfer.Result.Ok).draft
            assertEquals("Defrost the freezer", draft.title)
            assertEquals(90, draft.intervalDays)
            // The item arrives unchecked, as DraftItem with false.
            assertEquals(listOf(DraftItem("Ice tray", false)), draft.items)
        }
    }

    /** Picks [image] in the scan sheet through the activity-result path. */
    private fun scan(scenario: ActivityScenario<MainActivity>, image: File) {
        // The scan entry is reached from the empty list's menu, so this helper expects no tasks.
        compose.waitForText("No task yet")
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.onNodeWithText("Scan a QR code").performClick()
        compose.onNodeWithText("Choose an image").performClick()
        scenario.onActivity {
            val request = shadowOf(it).nextStartedActivityForResult
            // The image picker is answered as a user would answer it, with RESULT_OK and the
            // file's uri.
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
    }

    @Test
    fun scanningACardOpensTheReceivedTaskInTheForm() {
        // WEEKLY with 1 shl 2 = 4 as weekDays is shown below as "mon".
        val sent = task("Bleed the radiators", type = "WEEKLY", weekDays = 1 shl 2)
        // The card is produced by the same encode and shareImage calls the sender uses, so
        // scanning it tests the receiving side only.
        val payload = TaskTransfer.encode(sent, listOf(DraftItem("Key", false)), "1.0", null)
        val card = QrCodes.shareImage(context, payload, sent.title, null)!!
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scan(scenario, card)
            compose.waitForText("Task received")
            compose.onNodeWithText("Bleed the radiators").assertExists()
            compose.onNodeWithText("Every week on mon", substring = true).assertExists()
            compose.onNodeWithText("Key").assertExists()
        }
    }

    @Test
    fun anImageWithoutACodeIsRefused() {
        val blank = File(context.cacheDir, "blank.png")
        // A uniformly filled 300×300 PNG is used, an image that holds no code.
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) }
            .compress(Bitmap.CompressFormat.PNG, 100, blank.outputStream())
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scan(scenario, blank)
            // The test waits for any toast first, so the assertion below reports the actual
            // message if a different one appears.
            waitUntil { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("No task code found in this image.", ShadowToast.getTextOfLatestToast())
        }
    }
}
