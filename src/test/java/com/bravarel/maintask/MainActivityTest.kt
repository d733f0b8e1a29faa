package com.bravarel.maintask

import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.core.view.drawToBitmap
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainActivityTest {
    @get:Rule(order = 0) val fresh = FreshApp()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheTaskList() {
        insertTask(task("Water the plants", interval = 3))
        compose.waitUntil(5_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Water the plants")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Water the plants").assertExists()
        File("target/screens").mkdirs()
        compose.activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, File("target/screens/main.png").outputStream())
    }
}
