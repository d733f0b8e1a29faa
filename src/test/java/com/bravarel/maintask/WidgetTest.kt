/*
 * Checks the home-screen widget in two ways. First it goes through the real receiver: it binds
 * widget id 7 in Robolectric's AppWidgetManager, broadcasts an update and reads the TextViews of
 * the views produced. Then Glance's unit-test harness checks the click action on a row. Last, the
 * test runs that action by hand and checks the activity it starts.
 */
package com.bravarel.maintask

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.graphics.Color
import androidx.glance.GlanceId
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.testing.unit.hasRunCallbackClickAction
import androidx.glance.appwidget.testing.unit.runGlanceAppWidgetUnitTest
import com.bravarel.maintask.ui.theme.ThemeMode
import com.bravarel.maintask.widget.MaintaskWidgetReceiver
import com.bravarel.maintask.widget.OpenTaskAction
import com.bravarel.maintask.widget.WidgetBody
import com.bravarel.maintask.widget.WidgetPalette
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    /**
     * Resets the database and WorkManager; no activity rule is needed here.
     */
    @get:Rule val fresh = FreshApp()

    /** The texts of [view], the rows of a list (Glance's LazyColumn) included. */
    private fun texts(view: View): List<TextView> = when (view) {
        is AdapterView<*> -> (0 until view.adapter.count).flatMap { texts(view.adapter.getView(it, null, view)) }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOfNotNull(view as? TextView)
    }



    @Test
    fun theWidgetListsTheTasksWithTheirDueLabelsAndARowTapOpensTheTask() {
        // With interval 3 and done now, the task is due in 3 days.
        insertTask(task("Water the plants", interval = 3, lastDoneAt = System.currentTimeMillis()))
        // With interval 1 and done 3 days ago, the task is overdue, so it is labelled Late and
        // listed first.
        val id = insertTask(task("Take out the bins", interval = 1, lastDoneAt = System.currentTimeMillis() - 3 * DAY))
        val awm = shadowOf(AppWidgetManager.getInstance(context))
        val provider = ComponentName(context, MaintaskWidgetReceiver::class.java)
        // A provider must be bound to id 7 before the update broadcast can name that id.
        awm.addBoundWidget(7, AppWidgetProviderInfo().apply { this.provider = provider })
        context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(7)))
        val looper = shadowOf(android.os.Looper.getMainLooper())
        var shown: List<String> = emptyList()
        val end = System.currentTimeMillis() + 10_000
        // The widget is drawn asynchronously, so the loop idles the main looper in 50 ms steps,
        // for up to 10 s, until the late task's title is shown.
        while (System.currentTimeMillis() < end && "Take out the bins" !in shown) {
            looper.idleFor(Duration.ofMillis(50))
            shown = awm.getViewFor(7)?.let { texts(it).map { t -> t.text.toString() } }.orEmpty()
        }
        // The heading, then each task's title and due label, soonest due first.
        assertEquals(listOf("Maintask", "Take out the bins", "Late", "Water the plants", "In 3 days"), shown)

        // A row tap runs OpenTaskAction with the task's id, which opens the task.
        val bins = runBlocking { db().taskDao().getById(id) }!!
        val parameters = actionParametersOf(OpenTaskAction.KEY_TASK_ID to id)
        runGlanceAppWidgetUnitTest {
            setContext(context)
            // WidgetBody is composed with the bins task alone, so exactly one row should carry
            // OpenTaskAction with its id.
            provideComposable { WidgetBody(listOf(bins), emptyList(), WidgetPalette(ThemeMode.LIGHT), WidgetPalette(ThemeMode.LIGHT).pick(Color.Blue, Color.Blue), context) }
            onAllNodes(hasRunCallbackClickAction<OpenTaskAction>(parameters)).assertCountEquals(1)
        }
        // Runs the action directly, with an anonymous GlanceId, and then reads the activity it
        // started.
        runBlocking { OpenTaskAction().onAction(context, object : GlanceId {}, parameters) }
        val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // The task id travels as the task_id extra, and -1 would mean the extra is missing.
        assertEquals(id, started!!.getIntExtra("task_id", -1))
    }
}
