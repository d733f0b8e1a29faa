package com.bravarel.maintask.viewmodel

import com.bravarel.maintask.backup.ImportPreview
import com.bravarel.maintask.ui.theme.AppTheme

/** Restores the backup archive held by [preview]. */
internal suspend fun TaskViewModel.doImportBackupPreview(preview: ImportPreview): AppTheme =
    doImportBackup(preview.archive)
