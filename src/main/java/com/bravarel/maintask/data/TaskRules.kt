package com.bravarel.maintask.data

/** Rules of the list, the snooze dialog and the skip action. */
object TaskRules {
    enum class SkipKind { WEEK, MONTH, ONCE }

    /** What a skip passes over: a week, a month, or one occurrence. */
    fun skipKind(task: Task): SkipKind = when (task.recurrenceType) {
        "WEEKLY" -> SkipKind.WEEK
        "MONTHLY" -> SkipKind.MONTH
        else -> SkipKind.ONCE
    }

    /** A task with a date that is still to do. */
    private fun isActiveDated(task: Task): Boolean =
        !task.isDisabled && !task.isOneShotDone() && !(task.recurrenceType == "ONE_SHOT" && task.targetDate == 0L)

    fun canSnooze(task: Task): Boolean = isActiveDated(task)

    /** Due today or late. */
    fun isDueToday(task: Task, nowMillis: Long): Boolean =
        isActiveDated(task) && task.daysRemainingAt(nowMillis) <= 0

    /** Earliest snooze date: the day after the due date, and never before tomorrow. */
    fun minSnoozeDate(task: Task, nowMillis: Long): Long {
        val tomorrow = DateLogic.startOfDay(DateLogic.addCalendarDays(nowMillis, 1))
        val afterDue = DateLogic.startOfDay(DateLogic.addCalendarDays(task.effectiveDueAt, 1))
        return maxOf(tomorrow, afterDue)
    }

    fun isValidSnoozeDate(task: Task, dateMillis: Long, nowMillis: Long): Boolean =
        canSnooze(task) && DateLogic.startOfDay(dateMillis) >= minSnoozeDate(task, nowMillis)

    /** The date [days] days after the due date (or after today when late); null when not allowed. */
    fun snoozeTarget(task: Task, days: Int, nowMillis: Long): Long? {
        if (days <= 0 || !canSnooze(task)) return null
        val base = maxOf(DateLogic.startOfDay(nowMillis), DateLogic.startOfDay(task.effectiveDueAt))
        return DateLogic.startOfDay(DateLogic.addCalendarDays(base, days))
    }

    /**
     * The task after passing over its next occurrence: counted as done on that date, without
     * history. Null for one-shot, paused or done tasks.
     */
    fun skipOccurrence(task: Task, nowMillis: Long): Task? {
        if (task.recurrenceType == "ONE_SHOT" || !isActiveDated(task)) return null
        return task.copy(lastDoneAt = task.effectiveDueAt, snoozedUntil = 0L)
    }
}
