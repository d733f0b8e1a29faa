package com.bravarel.maintask.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Une ligne par fois où une tâche est marquée faite.
 */
@Entity(tableName = "task_history")
data class TaskHistory(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    /** `tasks.id` correspondant. */
    val taskId: Int,
    /** Horodatage de l'action « fait ». */
    val doneAt: Long,
)
