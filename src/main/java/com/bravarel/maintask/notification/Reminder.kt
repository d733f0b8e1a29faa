package com.bravarel.maintask.notification

/** One alarm of a task: on the due day, or [advanceDays] days before it. */
data class Reminder(val kind: Kind, val atMillis: Long, val advanceDays: Int = 0) {
    enum class Kind { DUE, ADVANCE }
}
