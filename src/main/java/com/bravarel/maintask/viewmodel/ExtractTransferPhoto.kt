package com.bravarel.maintask.viewmodel

import android.app.Application
import com.bravarel.maintask.data.AttachmentStorage
import com.bravarel.maintask.data.QrCodes
import com.bravarel.maintask.data.TaskTransfer

/**
 * Lecture de la photo embarquée dans le QR lu :
 * sauvegarde dans [AttachmentStorage] et retour de ce que renvoie `saveBitmap`.
 * `null` si aucune photo n'en est extraite. [result] doit être un
 * [TaskTransfer.Result.Ok].
 */
suspend fun TaskViewModel.extractTransferPhoto(
    read: QrCodes.Read,
    result: TaskTransfer.Result
): String? {
    // The cast throws ClassCastException unless result is Ok; a null photo returns null before
    // anything is saved.
    val bitmap = QrCodes.extractPhoto(read, (result as TaskTransfer.Result.Ok).draft.photoAspect)
        ?: return null
    return AttachmentStorage.saveBitmap(getApplication<Application>(), bitmap)
}
