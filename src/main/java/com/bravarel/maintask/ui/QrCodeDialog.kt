/*
 * Turns a task into a shareable QR card. buildQrContent collects the task's attached photo,
 * decoded with a requested size of 512 by 512, along with the photo's aspect ratio and the
 * checklist. It encodes them through TaskTransfer into a payload and bundles that payload with the
 * photo. QrCodeDialog renders the payload and photo into a card bitmap, shows it in a black
 * dialog, and can write the card to a PNG file that it offers to other apps through the system
 * share chooser.
 */
package com.bravarel.maintask.ui

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import com.bravarel.maintask.data.AttachmentStorage
import com.bravarel.maintask.data.ChecklistItem
import com.bravarel.maintask.data.DraftItem
import com.bravarel.maintask.data.QrCodes
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.TaskTransfer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.bravarel.maintask.R

// ── Composables pré-instanciés — évite les re-allocations à chaque frame ────────────

private val sendButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null,
        modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text(stringResource(R.string.qr_send))
}
private val closeIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.cd_close),
        tint = androidx.compose.ui.graphics.Color.White)
}

/** The transfer payload of [task] with its checklist, and its photo, for the QR card. */
fun buildQrContent(context: Context, task: Task, checklist: List<ChecklistItem>, versionName: String): QrContent {
    // This is null when the task has no attachment, so both the aspect ratio and the card's photo
    // are left out.
    val photo = task.attachmentFileName?.let { AttachmentStorage.decodeSampledBitmap(context, it, 512, 512) }
    // Clamping the height to at least 1 avoids dividing by zero. For example, a 512 by 384 photo
    // gives 512 / 384 ≈ 1.33.
    val aspect = photo?.let { it.width.toFloat() / it.height.coerceAtLeast(1) }
    // Only each item's label and checked state are carried into the payload.
    val items = checklist.map { DraftItem(it.label, it.isChecked) }
    return QrContent(TaskTransfer.encode(task, items, versionName, aspect), photo)
}

/** The QR card of a task, and a button that sends it as an image. */
@Composable
fun QrCodeDialog(title: String, content: QrContent, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The card is built only when content changes, not on every recomposition. The 800 is passed
    // straight to QrCodes.card.
    val card = remember(content) { QrCodes.card(content.payload, content.photo, title, 800) }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(16.dp), color = Color.Black) {
            Column(Modifier.padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopEnd) {
                    IconButton(onClick = onDismiss, content = closeIcon)
                }
                // When QrCodes.card returns null, the dialog shows the qr_too_long message and
                // offers no send button.
                if (card == null) {
                    Text(stringResource(R.string.qr_too_long), color = Color.White)
                } else {
                    Image(card.asImageBitmap(), contentDescription = title, modifier = Modifier.fillMaxWidth())
                    Text(stringResource(R.string.qr_scan_hint), color = Color.White, modifier = Modifier.padding(vertical = 8.dp))
                    // If shareImage returns null, the click does nothing and no chooser opens.
                    Button(onClick = {
                        val file = QrCodes.shareImage(context, content.payload, title, content.photo) ?: return@Button
                        val uri = AttachmentStorage.uriFor(context, file)
                        val send = Intent(Intent.ACTION_SEND).apply {
                            type = "image/png"
                            putExtra(Intent.EXTRA_STREAM, uri)
                            putExtra(Intent.EXTRA_TEXT, context.getString(R.string.qr_share_message))
                            // Grant flags on an intent apply to its data and clipData URIs, not to
                            // extras. Putting the URI in clipData lets
                            // FLAG_GRANT_READ_URI_PERMISSION reach the app chosen to receive
                            // EXTRA_STREAM.
                            clipData = ClipData.newRawUri(null, uri)
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        context.startActivity(Intent.createChooser(send, title))
                    }, content = sendButtonContent)
                }
            }
        }
    }
}
