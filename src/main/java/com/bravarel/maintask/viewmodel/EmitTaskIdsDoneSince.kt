package com.bravarel.maintask.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/** Réémet dans [collector] les ids des tâches faites depuis [since]. */
suspend fun TaskViewModel.emitTaskIdsDoneSince(collector: FlowCollector<List<Int>>, since: Long) {
    // Returns only once the DAO flow completes.
    collector.emitAll(historyDao.getTaskIdsDoneSince(since))
}
