package com.bravarel.maintask.ui.theme

/** Statut sémantique d'une tâche, dérivé via [StatusColors.status]. */
enum class TaskStatus {
    /**
     * Priority is PAUSED, then DONE, then SOMEDAY, then the days remaining.
     */
    OVERDUE, TODAY, SOON, UPCOMING, SOMEDAY, PAUSED, DONE
}
