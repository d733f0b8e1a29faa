package com.bravarel.maintask.ui

import android.content.res.Resources
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bravarel.maintask.R
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.effectiveDueAt
import com.bravarel.maintask.viewmodel.TaskViewModel
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

/**
 * « Tâche créée » : quand une tâche est créée, affiche un chip « Tâche créée — <date> »
 * (ou « un jour » pour une tâche ponctuelle sans date), demande sa révélation dans la
 * liste puis consomme le signal.
 */
internal class JustAddedTaskLambda(private val tasks: List<Task>?, private val resources: Resources, private val locale: Locale, private val viewModel: TaskViewModel, private val justAddedTaskId: State<Int?>, private val addedMessage: MutableState<String?>, private val pendingRevealId: MutableState<Int?>) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val taskId = justAddedTaskId.value ?: return
        // A null list counts as empty; if the task is not there yet, the signal stays unconsumed.
        val task = (tasks ?: emptyList()).firstOrNull { it.id == taskId } ?: return
        val destinationLabel =
            if (task.recurrenceType != "ONE_SHOT" || task.targetDate != 0L) {
                formatShortDay(task.effectiveDueAt, locale)
            } else {
                resources.getString(R.string.form_oneshot_someday)
            }
        addedMessage.value = resources.getString(R.string.task_added_label, destinationLabel)
        // The reveal request is set before the signal is consumed.
        pendingRevealId.value = taskId
        viewModel.consumeJustAddedTask()
    }
}
