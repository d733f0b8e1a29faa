package com.bravarel.maintask.viewmodel

import android.app.Application
import android.net.Uri
import com.bravarel.maintask.backup.BackupManager
import com.bravarel.maintask.backup.ImportPreview
import com.bravarel.maintask.backup.InvalidBackupException
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Prépare une restauration de sauvegarde : copie le fichier désigné par
 * [uri] dans le cache (copie bornée), le valide et publie l'aperçu dans
 * `_pendingImport`. N'efface QUE les fichiers d'import précédents du cache.
 * Toute erreur est transmise à [onError].
 */
suspend fun TaskViewModel.prepareImport(uri: Uri, onError: (Throwable) -> Unit) {
    val result = runCatching {
        withContext(Dispatchers.IO) {
            val app = getApplication<Application>()
            // Only earlier staged imports named "import-" are removed; other cache files stay.
            app.cacheDir.listFiles { file -> file.name.startsWith("import-") }
                ?.forEach { it.delete() }
            val staged = File(app.cacheDir, "import-${System.currentTimeMillis()}.tmp")
            try {
                val input = app.contentResolver.openInputStream(uri)
                    ?: throw InvalidBackupException("Fichier illisible")
                input.use { source ->
                    // Copie limitée à 1 Gio
                    FileOutputStream(staged).use { BackupManager.copyLimited(source, it, 1073741824L) }
                }
                ImportPreview(staged, BackupManager.importFromJson(BackupManager.readImportJson(staged)).tasks.size)
            } catch (e: Exception) {
                // Any failure, including a rejected backup, deletes the staged copy and rethrows
                // so runCatching passes the error to onError.
                staged.delete()
                throw e
            }
        }
    }
    // The preview is published only when copy and validation both succeed.
    result.onSuccess { _pendingImport.value = it }
    result.onFailure(onError)
}
