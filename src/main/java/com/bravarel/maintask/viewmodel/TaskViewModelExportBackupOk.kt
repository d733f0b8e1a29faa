/*
 * Collects tasks, history and checklist rows and serialises them with current preference values to
 * JSON. It maps each attachment name to a file and writes everything as a ZIP through the content
 * resolver. Exceptions become false instead of propagating.
 */
package com.bravarel.maintask.viewmodel

import android.app.Application
import android.net.Uri

import com.bravarel.maintask.backup.BackupManager
import com.bravarel.maintask.backup.BackupSettings
import com.bravarel.maintask.data.AppPreference
import com.bravarel.maintask.data.AttachmentStorage
import com.bravarel.maintask.notification.NotificationPreference
import com.bravarel.maintask.ui.theme.ThemePreference

/** Writes the backup ZIP (JSON + referenced attachment files) to [uri]. Returns success. */
internal suspend fun TaskViewModel.exportBackupOk(ctx: Application, uri: Uri): Boolean = try {
    val tasks = db.taskDao().getAllTasksOnce()
    val history = historyDao.getAll()
    val checklist = checklistDao.getAll()
    // Preference values are read at export time, so the backup holds the current settings.
    val json = BackupManager.exportToJson(
        tasks,
        history,
        BackupSettings(
            ThemePreference.get(ctx).theme.name,
            NotificationPreference.getHour(ctx),
            NotificationPreference.getAdvance(ctx),
            AppPreference.getRetentionDays(ctx),
            AppPreference.getCompletedCount(ctx),
            AppPreference.getCompletedSince(ctx),
        ),
        checklist,
    )
    // Shared attachment names are written once, and names whose file lookup throws are dropped.
    val attachments = tasks
        .mapNotNull { it.attachmentFileName }
        .distinct()
        .mapNotNull { name -> runCatching { name to AttachmentStorage.fileFor(ctx, name) }.getOrNull() }
    // A null stream returns false, and use closes the stream even when writing throws.
    val out = ctx.contentResolver.openOutputStream(uri)
    if (out != null) {
        out.use { BackupManager.writeExportZip(json, attachments, it) }
        true
    } else {
        false
    }
} catch (e: Exception) {
    false
}
