package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.TaskRules
import com.bravarel.maintask.data.effectiveDueAt
import com.bravarel.maintask.data.isOneShotDone

/**
 * The list's sections after the filters: active tasks by due date, someday tasks (one-shot without
 * date), paused tasks, then done one-shot tasks. [all] is the four in display order.
 */
class TaskListSections(
    val active: List<Task>,
    val someday: List<Task>,
    val paused: List<Task>,
    val done: List<Task>,
) {
    val all: List<Task> = active + someday + paused + done

    /**
     * Position of the task's row in the list: each non-empty section after the active one starts
     * with a header row, and an empty list starts with one message row. Null when it is not shown.
     */
    fun indexOf(taskId: Int): Int? {
        var index = if (all.isEmpty()) 1 else 0
        for ((i, section) in listOf(active, someday, paused, done).withIndex()) {
            if (section.isEmpty()) continue
            if (i > 0) index++
            val at = section.indexOfFirst { it.id == taskId }
            if (at >= 0) return index + at
            index += section.size
        }
        return null
    }

    companion object {
        /** True when [query] is blank or found, ignoring case, in the title, the note or a checklist label. */
        fun matchesSearch(task: Task, query: String, checklistLabels: Map<Int, List<String>>): Boolean {
            val q = query.trim()
            if (q.isEmpty()) return true
            return task.title.contains(q, ignoreCase = true) || task.note.contains(q, ignoreCase = true) ||
                checklistLabels[task.id].orEmpty().any { it.contains(q, ignoreCase = true) }
        }

        fun of(
            tasks: List<Task>,
            todayFilter: Boolean,
            category: String?,
            query: String,
            nowMillis: Long,
            checklistLabels: Map<Int, List<String>>,
        ): TaskListSections {
            val shown = tasks.filter {
                (category == null || it.iconKey == category) &&
                    (!todayFilter || TaskRules.isDueToday(it, nowMillis)) &&
                    matchesSearch(it, query, checklistLabels)
            }
            val (paused, enabled) = shown.partition { it.isDisabled }
            val (done, open) = enabled.partition { it.isOneShotDone() }
            val (someday, active) = open.partition { it.recurrenceType == "ONE_SHOT" && it.targetDate == 0L }
            return TaskListSections(
                active.sortedBy { it.effectiveDueAt },
                someday.sortedBy { it.title.lowercase() },
                paused.sortedBy { it.title.lowercase() },
                done.sortedByDescending { it.lastDoneAt },
            )
        }
    }
}
