package com.bravarel.maintask.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Upstream [source] is a `List<Int>`; emit each list as a `Set<Int>`.
 */
internal class TaskIdSetFlow(private val source: Flow<List<Int>>) : Flow<Set<Int>> {
    override suspend fun collect(collector: FlowCollector<Set<Int>>) {
        // Every collect re-collects source; nothing is cached between collectors.
        source.collect(TaskIdSetCollector(collector))
    }
}
