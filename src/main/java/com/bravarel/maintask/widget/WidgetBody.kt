/*
 * Draws the home-screen widget with Glance from two task lists the caller has already split. Each
 * dated task's remaining days are turned into a due label at draw time, and a row tap hands the
 * task id to OpenTaskAction as an action parameter.
 */
package com.bravarel.maintask.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.appwidget.lazy.items
import androidx.glance.background
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.bravarel.maintask.R
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.daysRemainingAt

/**
 * The widget's content: the app name in the accent colour, the dated tasks with their due labels,
 * then the undated one-shot tasks. A row tap opens the task through OpenTaskAction.
 */
@Composable
internal fun WidgetBody(
    dated: List<Task>,
    undated: List<Task>,
    palette: WidgetPalette,
    accent: ColorProvider,
    context: Context,
) {
    Column(GlanceModifier.fillMaxSize().background(palette.background).padding(8.dp)) {
        Text(
            context.getString(R.string.app_name),
            style = TextStyle(color = accent, fontWeight = FontWeight.Bold, fontSize = 14.sp),
        )
        Spacer(GlanceModifier.height(4.dp))
        // The no-tasks message shows only when both lists are empty.
        if (dated.isEmpty() && undated.isEmpty()) {
            Text(context.getString(R.string.widget_no_tasks), style = TextStyle(color = palette.sub))
        } else {
            LazyColumn {
                // Dated rows come before undated ones, and each row is keyed by its task id so the
                // list can match rows across updates.
                items(dated + undated, itemId = { it.id.toLong() }) { task ->
                    Row(
                        GlanceModifier.fillMaxWidth().padding(vertical = 4.dp).clickable(
                            actionRunCallback<OpenTaskAction>(actionParametersOf(OpenTaskAction.KEY_TASK_ID to task.id))
                        ),
                    ) {
                        Text(task.title, style = TextStyle(color = palette.text), maxLines = 1, modifier = GlanceModifier.defaultWeight())
                        // Membership in dated, checked by equality, decides whether a label is
                        // shown; undated rows show the title alone.
                        if (task in dated) {
                            Text(dueLabel(context, task), style = TextStyle(color = palette.status(task)))
                        }
                    }
                }
            }
        }
    }
}

/** "Late", "Today", "Tomorrow" or "In N days". */
private fun dueLabel(context: Context, task: Task): String {
    // Days are counted from the moment the widget is drawn, so labels are only as fresh as the
    // last widget update.
    val days = task.daysRemainingAt(System.currentTimeMillis())
    // Examples: -2 days gives the overdue text, 0 gives today, 1 gives tomorrow, and 5 gives the
    // plural in-days string with 5 filled in; getQuantityString picks the plural form from that
    // same count.
    return when {
        days < 0 -> context.getString(R.string.widget_overdue)
        days == 0 -> context.getString(R.string.widget_today)
        days == 1 -> context.getString(R.string.widget_tomorrow)
        else -> context.resources.getQuantityString(R.plurals.widget_in_days, days, days)
    }
}
