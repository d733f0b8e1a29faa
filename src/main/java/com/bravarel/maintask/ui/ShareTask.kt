package com.bravarel.maintask.ui

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bravarel.maintask.R
import com.bravarel.maintask.data.AttachmentStorage
import com.bravarel.maintask.data.ChecklistItem
import com.bravarel.maintask.data.DEMO_MILK_PHOTO
import com.bravarel.maintask.data.DraftItem
import com.bravarel.maintask.data.SharedText
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.getEffectiveDueAt
import com.bravarel.maintask.data.recurrenceLabel
import java.io.File
import java.io.FileOutputStream

/**
 * Feuille "Share" : Send (texte + photo) et QR code.
 */
@Composable
fun ShareTaskSheet(
    title: String,
    onDismiss: () -> Unit,
    onSend: () -> Unit,
    onShowQr: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Text(
            stringResource(R.string.share_sheet_title, title),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(start = 24.dp, end = 24.dp, bottom = 8.dp),
        )
        ShareSheetRow(Icons.AutoMirrored.Filled.Send, R.string.share_send, R.string.share_send_hint, onSend)
        ShareSheetRow(Icons.Filled.QrCode2, R.string.share_qr, R.string.share_qr_hint, onShowQr)
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
fun ShareSheetRow(
    icon: ImageVector,
    @StringRes label: Int,
    @StringRes hint: Int?,
    onClick: () -> Unit,
) {
    ListItem(
        headlineContent = { Text(stringResource(label)) },
        leadingContent = { Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary) },
        supportingContent = hint?.let { { Text(stringResource(it)) } },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp),
    )
}

/**
 * Partage la tâche en texte (titre, note, checklist et ligne d'info via [SharedText]).
 *
 * Si la tâche a une photo, elle est jointe en `image/jpeg` (cf. [sharedPhotoUri]),
 * avec un droit de lecture temporaire accordé à la cible.
 */
fun shareTaskAsText(context: Context, task: Task, items: List<ChecklistItem>) {
    val body = SharedText.format(task.title, task.note, items.map { DraftItem(it.label, it.isChecked) }, shareInfoLine(context, task))
    // Null when the task has no attachment or the photo cannot be found. The share then falls back
    // to plain text.
    val stream: Uri? = task.attachmentFileName?.let { sharedPhotoUri(context, it) }
    val send = Intent(Intent.ACTION_SEND).apply {
        putExtra(Intent.EXTRA_SUBJECT, task.title)
        putExtra(Intent.EXTRA_TEXT, body)
        if (stream != null) {
            // The type switches to JPEG only when a photo resolved. The text still travels in
            // EXTRA_TEXT either way.
            type = "image/jpeg"
            putExtra(Intent.EXTRA_STREAM, stream)
            // clipData porte le content:// pour que l'octroi de lecture suive l'intent.
            clipData = ClipData.newRawUri(null, stream)
            // Without this flag the receiving app cannot open the content Uri. The grant covers
            // only the Uri carried in clipData.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            type = "text/plain"
        }
    }
    context.startActivity(Intent.createChooser(send, context.getString(R.string.share_sheet_title, task.title)))
}

/**
 * Ligne d'info ajoutée au texte partagé : date cible pour une tâche ponctuelle,
 * récurrence et prochaine échéance sinon. Null si la tâche n'a rien d'exploitable
 * à dire (one-shot sans date cible, ou récurrence sans libellé).
 */
private fun shareInfoLine(context: Context, task: Task): String? {
    val locale = context.resources.configuration.locales[0]
    val effectiveDue = getEffectiveDueAt(task)
    // The date is formatted up front even when the result ends up null.
    val due = formatShortDay(effectiveDue, locale)
    return if (task.recurrenceType == "ONE_SHOT") {
        // A targetDate of zero or below counts as no target date, so no line is added.
        if (task.targetDate > 0) "📅 $due" else null
    } else {
        // When recurrenceLabel returns null, the whole info line is dropped.
        recurrenceLabel(task, context)?.let { "🔁 $it · ${context.getString(R.string.share_next_due, due)}" }
    }
}

/**
 * Résout la photo de la tâche en une Uri partageable via [AttachmentStorage].
 * `demo:milk` n'existe pas sur disque : on décode la ressource dans le cache
 * `shared/` puis on l'expose comme un fichier normal. Null si la photo est introuvable.
 */
private fun sharedPhotoUri(context: Context, fileName: String): Uri? {
    if (fileName == DEMO_MILK_PHOTO) {
        // If the resource cannot be decoded, nothing is attached and the share goes out as text
        // only.
        val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.demo_milk) ?: return null
        // The file name is fixed, so each share overwrites the previous copy. The folder sits in
        // the cache, which the system may clear.
        val out = File(context.cacheDir, "shared").apply { mkdirs() }.resolve("demo_milk.jpg")
        // use closes the stream even if compress throws. Quality 90 trades size for fidelity.
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return AttachmentStorage.uriFor(context, out)
    }
    val file = AttachmentStorage.fileFor(context, fileName)
    if (!file.exists()) return null
    return AttachmentStorage.uriFor(context, file)
}
