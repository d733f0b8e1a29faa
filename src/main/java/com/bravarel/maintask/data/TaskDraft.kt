/*
 * Holds the fields of a task being edited. Defaults mirror the tasks table, for example -1 for
 * notifyHour and an empty notifyAdvance.
 */
package com.bravarel.maintask.data

/**
 * Brouillon d'une tâche en cours d'édition.
 */
data class TaskDraft(
    val title: String,
    val note: String,
    val items: List<DraftItem>,
    val attachmentFileName: String? = null,
    val iconKey: String? = null,
    val recurrenceType: String? = null,
    val intervalDays: Int = 0,
    val weekDays: Int = 0,
    val monthDays: Int = 0,
    val dueAt: Long = 0L,
    val notifyHour: Int = -1,
    val notifyAdvance: String = "",
    val photoExpected: Boolean = false,
    val photoAspect: Float = 0f,
    val senderOutdated: Boolean = false,
) {
    /**
     * Only title, note, items and attachment count toward this check. A draft with just a
     * recurrenceType or icon set is still empty.
     */
    val isEmpty: Boolean
        get() = title.isBlank() && note.isBlank() && items.isEmpty() && attachmentFileName == null
}
