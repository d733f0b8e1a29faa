package com.bravarel.maintask.viewmodel

import com.bravarel.maintask.data.ChecklistItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Checklist items of one task, filtered from a stream of all checklist
 * items and ordered by `position`.
 */
class TaskChecklistFlow(private val taskId: Int) {
    /**
     * Every upstream emission yields a freshly filtered and sorted list. Items with equal position
     * keep their upstream order.
     */
    fun asFlow(allItems: Flow<List<ChecklistItem>>): Flow<List<ChecklistItem>> =
        allItems
            .map { list -> list.filter { it.taskId == taskId }.sortedBy { it.position } }
}
