package com.bravarel.maintask.backup

/** The settings saved with a backup; the two counters are null when they were never set. */
data class BackupSettings(
	val theme: String,
	val notifyHour: Int,
	val notifyAdvance: String,
	val retentionDays: Int,
	val completedCount: Int?,
	val completedSince: Long?,
)
