package com.bravarel.maintask.viewmodel

import com.bravarel.maintask.backup.ImportPreview
import com.bravarel.maintask.ui.theme.AppTheme

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Applies [preview] (restore) on IO, always deletes its temp archive, then reports. */
internal suspend fun TaskViewModel.importBackupFlow(
    preview: ImportPreview,
    onResult: (Result<AppTheme>) -> Unit,
) {
    // runCatching keeps a restore failure from skipping the archive deletion below; the error
    // reaches onResult.
    val result = runCatching { withContext(Dispatchers.IO) { doImportBackupPreview(preview) } }
    preview.archive.delete()
    onResult(result)
}
