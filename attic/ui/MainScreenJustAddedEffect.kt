/*
 * Turns a just-added task event into UI feedback: a label naming the task's effective due day (or
 * the someday string for a one-shot task with target date 0), a pending reveal, and the convoy
 * animation when decor and seasonal motion are on, consuming the event last.
 */
package com.bravarel.maintask.ui

import android.content.res.Resources
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.bravarel.maintask.R
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.getEffectiveDueAt
import com.bravarel.maintask.viewmodel.TaskViewModel
import java.util.Locale

private suspend fun MainScreenJustAddedEffect(
    tasks: List<Task>?,
    resources: Resources,
    locale: Locale,
    seasonalMotion: Boolean,
    seasonalFx: SeasonalFx,
    viewModel: TaskViewModel,
    justAddedTaskId: State<Int?>,
    addedMessage: MutableState<String?>,
    pendingRevealId: MutableState<Int?>,
    decorShown: MutableState<Boolean>
) {
    val newId = justAddedTaskId.value ?: return
    // Returning early leaves the event unconsumed, so a later run whose list holds the task can
    // still handle it.
    val newTask = (tasks ?: emptyList()).firstOrNull { it.id == newId } ?: return
    val filedAt = if (newTask.recurrenceType == "ONE_SHOT" &&
        newTask.targetDate == 0L
    ) resources.getString(R.string.form_oneshot_someday) else formatShortDay(
        getEffectiveDueAt(
            newTask
        ), locale
    )
    addedMessage.value = resources.getString(R.string.task_added_label, filedAt)
    pendingRevealId.value = newId
    if (decorShown.value && seasonalMotion) seasonalFx.playConvoy(newId)
    viewModel.consumeJustAddedTask()
}
