package com.bravarel.maintask.viewmodel

import com.bravarel.maintask.backup.ImportPreview

/**
 * Throws away an import preview by deleting its archive file.
 */
internal class DiscardImport(
    private val preview: ImportPreview
) {
    fun run() {
        // Only the archive is deleted. The preview itself is left to the caller.
        preview.archive.delete()
    }
}
