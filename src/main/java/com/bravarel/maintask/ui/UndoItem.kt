package com.bravarel.maintask.ui

import com.bravarel.maintask.data.Task

/** Élément d'annulation : la tâche et sa date de dernière réalisation précédente. */
internal data class UndoItem(
    val task: Task,
    val previousLastDoneAt: Long,
    val addedAt: Long = System.currentTimeMillis()
)
