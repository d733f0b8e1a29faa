package com.bravarel.maintask.backup

import com.bravarel.maintask.data.ChecklistItem
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.TaskHistory

/** The content of a backup file. */
data class BackupData(
	/** All tasks. */
	val tasks: List<Task>,
	/** History rows. */
	val history: List<TaskHistory>,
	/** Saved settings; may be null. */
	val settings: BackupSettings? = null,
	/** Checklist items; empty by default. */
	val checklist: List<ChecklistItem> = emptyList(),
)
