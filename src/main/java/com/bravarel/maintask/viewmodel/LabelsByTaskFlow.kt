/*
 * Wraps a checklist-list flow so that collecting it sends each upstream list through the grouping
 * collector, giving one map per list.
 */
package com.bravarel.maintask.viewmodel

import com.bravarel.maintask.data.ChecklistItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Group [ChecklistItem] rows by [ChecklistItem.taskId] → `Map<taskId, List<label>>`.
 */
internal class LabelsByTaskFlow(
    private val source: Flow<List<ChecklistItem>>,
) : Flow<Map<Int, List<String>>> {
    override suspend fun collect(collector: FlowCollector<Map<Int, List<String>>>) {
        // Each collect call collects source again, since no state is shared between collectors.
        source.collect(LabelsByTaskCollector(collector))
    }
}
