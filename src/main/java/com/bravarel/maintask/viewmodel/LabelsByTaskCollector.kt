/*
 * Regroups each emitted checklist list into a task-ID-to-labels map for a downstream collector.
 */
package com.bravarel.maintask.viewmodel

import com.bravarel.maintask.data.ChecklistItem

import kotlinx.coroutines.flow.FlowCollector

internal class LabelsByTaskCollector(
    private val collector: FlowCollector<Map<Int, List<String>>>,
) : FlowCollector<List<ChecklistItem>> {
    override suspend fun emit(value: List<ChecklistItem>) {
        // Labels keep their list order within each task, and an empty list emits an empty map.
        collector.emit(value.groupBy({ it.taskId }, { it.label }))
    }
}
