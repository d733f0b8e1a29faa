/*
 * Builds the home-screen widget from the task table and the saved theme. It reads one snapshot of
 * tasks and theme before composing, then collects the live flows so the widget redraws when either
 * changes. Active tasks are split into dated ones and undated one-shots, and both lists go to
 * WidgetBody with a palette and a theme accent.
 */
package com.bravarel.maintask.widget

import android.content.Context
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.TaskDatabase
import com.bravarel.maintask.data.effectiveDueAt
import com.bravarel.maintask.data.isOneShotDone
import com.bravarel.maintask.ui.theme.ThemePreference
import com.bravarel.maintask.ui.theme.appColorScheme

class MaintaskWidget : GlanceAppWidget() {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val dao = TaskDatabase.getInstance(context).taskDao()
        // This snapshot is the initial value for collectAsState, so the first frame shows real
        // tasks rather than an empty list while the flow has not yet emitted.
        val initialTasks: List<Task> = dao.getAllTasksOnce()
        val initialThemePref = ThemePreference.get(context)

        provideContent {
            // remember keeps one flow across recompositions, so collection is not restarted on
            // each redraw.
            val tasksFlow = androidx.compose.runtime.remember { dao.getAllTasks() }
            val tasks by tasksFlow.collectAsState(initial = initialTasks)
            val themeFlow = androidx.compose.runtime.remember { ThemePreference.flow(context) }
            val themePref by themeFlow.collectAsState(initial = initialThemePref)
            // Disabled tasks and completed one-shots are dropped. A ONE_SHOT with targetDate 0
            // goes to the undated list; every other active task is sorted ascending by
            // effectiveDueAt.
            val active = tasks.filter { !it.isDisabled && !it.isOneShotDone() }
            val dated = active
                .filterNot { it.recurrenceType == "ONE_SHOT" && it.targetDate == 0L }
                .sortedBy { it.effectiveDueAt }
            val oneShotNoDate = active
                .filter { it.recurrenceType == "ONE_SHOT" && it.targetDate == 0L }
            val palette = WidgetPalette(themePref.mode)
            // Accent follows the user's selected theme.
            val lightAccent = appColorScheme(context, themePref.theme, dark = false).primary
            // Both primaries are computed so that pick can choose one by mode, or pass both to
            // follow night mode.
            val darkAccent = appColorScheme(context, themePref.theme, dark = true).primary
            WidgetBody(
                dated = dated,
                undated = oneShotNoDate,
                palette = palette,
                accent = palette.pick(lightAccent, darkAccent),
                context = context,
            )
        }
    }

}
