/*
 * Turns a task into a TaskStatus, then that status into a light or dark color. status() takes the
 * first matching case in a fixed order. color() and textColor() pick one entry from a two-value
 * array, and forTask and textColorForTask chain both steps.
 */
package com.bravarel.maintask.ui.theme

import androidx.compose.ui.graphics.Color
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.getDaysRemaining
import com.bravarel.maintask.data.isOneShotDone

/** Couleurs sémantiques par statut, [clair, sombre]. */
object StatusColors {
    /**
     * Each array holds the light value at index 0 and the dark value at index 1. The upcoming and
     * done arrays hold the same values.
     */
    private val overdue  = longArrayOf(0xFF7558AC,   0xFFC3A8FF)
    private val today    = longArrayOf(0xFF2184DC,   0xFF429FFA)
    private val soon     = longArrayOf(0xFF00655A,   0xFF50E8D3)
    private val upcoming = longArrayOf(0xFF309437,   0xFF66B167)
    private val someday  = longArrayOf(0xFF577C8E,   0xFF95BCCF)
    private val paused   = longArrayOf(0xFF7C7C7C,   0xFF969696)
    private val done     = longArrayOf(0xFF309437,   0xFF66B167)

    fun status(task: Task): TaskStatus {
        val d = getDaysRemaining(task)
        return when {
            // Case order decides ties: a disabled task is PAUSED even when overdue or done, and
            // DONE wins over every date check.
            task.isDisabled       -> TaskStatus.PAUSED
            isOneShotDone(task)   -> TaskStatus.DONE
            // A one-shot task with targetDate 0 is SOMEDAY whatever d holds.
            task.recurrenceType == "ONE_SHOT" && task.targetDate == 0L -> TaskStatus.SOMEDAY
            d < 0                 -> TaskStatus.OVERDUE
            d == 0                -> TaskStatus.TODAY
            // Example: d = 3 gives SOON, while d = 4 gives UPCOMING.
            d <= 3                -> TaskStatus.SOON
            else                  -> TaskStatus.UPCOMING
        }
    }

    fun color(status: TaskStatus, dark: Boolean): Color = when (status) {
        TaskStatus.OVERDUE  -> Color(if (dark) overdue[1]  else overdue[0])
        TaskStatus.TODAY    -> Color(if (dark) today[1]    else today[0])
        TaskStatus.SOON     -> Color(if (dark) soon[1]     else soon[0])
        TaskStatus.UPCOMING -> Color(if (dark) upcoming[1] else upcoming[0])
        TaskStatus.SOMEDAY  -> Color(if (dark) someday[1]  else someday[0])
        TaskStatus.PAUSED   -> Color(if (dark) paused[1]   else paused[0])
        TaskStatus.DONE     -> Color(if (dark) done[1]     else done[0])
    }

    fun forTask(task: Task, dark: Boolean): Color = color(status(task), dark)

    /** Couleur du texte par statut. En sombre, [color] est reprise telle
     *  quelle ; en clair, certains statuts prennent une teinte plus sombre. */
    fun textColor(status: TaskStatus, dark: Boolean): Color = when {
        dark -> color(status, true)
        else -> when (status) {
            TaskStatus.TODAY -> Color(0xFF0071C7)
            TaskStatus.UPCOMING, TaskStatus.DONE -> Color(0xFF138021)
            TaskStatus.SOMEDAY -> Color(0xFF507486)
            else -> color(status, false)
        }
    }

    fun textColorForTask(task: Task, dark: Boolean): Color =
        textColor(status(task), dark)
}
