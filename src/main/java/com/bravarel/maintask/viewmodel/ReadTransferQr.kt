package com.bravarel.maintask.viewmodel

import android.app.Application
import android.net.Uri
import com.bravarel.maintask.data.QrCodes

/**
 * Lecture du QR d'une tâche contenu dans l'image désignée par [uri].
 */
suspend fun TaskViewModel.readTransferQr(uri: Uri) =
    QrCodes.read(getApplication<Application>(), uri)
