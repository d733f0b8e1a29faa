package com.bravarel.maintask.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One checkbox line belonging to a task. A task typically has 0..N
 * of these, ordered by position.
 */
@Entity(tableName = "checklist_items")
data class ChecklistItem(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val taskId: Int,
    val label: String,
    val isChecked: Boolean = false,
    /** Stable display order. */
    val position: Int = 0,
)
