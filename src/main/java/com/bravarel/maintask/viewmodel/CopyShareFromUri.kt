package com.bravarel.maintask.viewmodel

import android.app.Application
import android.net.Uri
import com.bravarel.maintask.data.AttachmentStorage

/**
 * Copie le fichier partagé désigné par [uri] via [AttachmentStorage].
 */
suspend fun TaskViewModel.copyShareFromUri(uri: Uri) =
    AttachmentStorage.copyFromUri(getApplication<Application>(), uri)
