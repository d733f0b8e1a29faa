/*
 * Converts each emitted ID list to a set, dropping duplicates, before passing it downstream.
 */
package com.bravarel.maintask.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class TaskIdSetCollector(
    private val collector: FlowCollector<Set<Int>>,
) : FlowCollector<List<Int>> {
    override suspend fun emit(value: List<Int>) {
        collector.emit(value.toSet())
    }
}
