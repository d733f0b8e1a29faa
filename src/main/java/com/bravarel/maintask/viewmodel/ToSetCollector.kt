/*
 * Forwards each emitted list downstream as a set, so duplicates collapse: [3, 3, 5] becomes {3,
 * 5}.
 */
package com.bravarel.maintask.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class ToSetCollector<T>(private val downstream: FlowCollector<Set<T>>) : FlowCollector<List<T>> {
    override suspend fun emit(value: List<T>) {
        downstream.emit(value.toSet())
    }
}
