package com.bravarel.maintask.notification

import com.bravarel.maintask.data.DateLogic
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.TaskRules
import com.bravarel.maintask.data.effectiveDueAt

/** When a task's reminders fire, and how the overdue summary is cut. */
object ReminderPlan {
    /** Rows listed in the overdue summary before "and N others". */
    const val SUMMARY_ROWS = 5

    private val ADVANCE = Regex("^J(\\d{1,2})$")

    /** Paused, done and undated tasks have no reminders. */
    fun hasReminders(task: Task): Boolean = TaskRules.canSnooze(task)

    /** Days of the advance reminder: the task's own "J" + days, else [defaultAdvance]; null for none. */
    fun advanceDaysFor(task: Task, defaultAdvance: String): Int? {
        if (!hasReminders(task)) return null
        val days = ADVANCE.find(task.notifyAdvance.ifEmpty { defaultAdvance })?.groupValues?.get(1)?.toInt()
        return days?.takeIf { it > 0 }
    }

    /**
     * The reminders still to come, earliest first: on the due day at the task's hour (or [hour]),
     * and [advanceDays] ("J" + days) before it at the same hour.
     */
    fun remindersFor(task: Task, hour: Int, advanceDays: String, nowMillis: Long): List<Reminder> {
        if (!hasReminders(task)) return emptyList()
        val h = if (task.notifyHour in 0..23) task.notifyHour else hour
        val due = task.effectiveDueAt
        val list = mutableListOf(Reminder(Reminder.Kind.DUE, DateLogic.atHour(due, h)))
        advanceDaysFor(task, advanceDays)?.let { d ->
            list += Reminder(Reminder.Kind.ADVANCE, DateLogic.atHour(DateLogic.addCalendarDays(due, -d), h), d)
        }
        return list.filter { it.atMillis > nowMillis }.sortedBy { it.atMillis }
    }

    /** The next [hour]:00 after [nowMillis]. */
    fun nextOverdueCheck(hour: Int, nowMillis: Long): Long {
        val today = DateLogic.atHour(nowMillis, hour)
        return if (today > nowMillis) today else DateLogic.atHour(DateLogic.addCalendarDays(nowMillis, 1), hour)
    }

    /** The rows shown (title, days late) and how many are left out. */
    fun summaryLines(late: List<Pair<String, Int>>): Pair<List<Pair<String, Int>>, Int> {
        val top = late.take(SUMMARY_ROWS)
        return top to (late.size - top.size)
    }
}
