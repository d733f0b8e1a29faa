package com.bravarel.maintask.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Ids de tâches de [upstream], chaque liste émise convertie en ensemble. */
fun toTaskIdSet(upstream: Flow<List<Int>>): Flow<Set<Int>> =
    object : Flow<Set<Int>> {
        override suspend fun collect(collector: FlowCollector<Set<Int>>) {
            // Each collect starts a new collection of upstream.
            upstream.collect(ToSetCollector(collector))
        }
    }
