/*
 * Shows a task's attached photo as a rounded, height-capped thumbnail that opens a full-screen
 * black dialog when tapped. The bitmap is decoded off the main thread at a requested size of 1024
 * by 1024 and kept in state keyed by the file name, so a new name drops the old image and starts a
 * fresh decode. Nothing is drawn, not even the dialog, until a bitmap is available.
 */
package com.bravarel.maintask.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.bravarel.maintask.R
import com.bravarel.maintask.data.AttachmentStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Photo attachée à une tâche. Le décodage est sous-échantillonné ; un tap
 * ouvre la photo en plein écran sur fond noir.
 */
@Composable
fun AttachmentPhoto(fileName: String, modifier: Modifier = Modifier, maxHeight: Dp = 240.dp) {
    val context = LocalContext.current
    // Keyed on fileName so a new file resets to null instead of briefly showing the previous
    // picture.
    var bitmap by remember(fileName) { mutableStateOf<Bitmap?>(null) }
    // Not keyed, so an open dialog stays open if the file name changes.
    var showDialog by remember { mutableStateOf(false) }

    // Restarts whenever fileName changes, cancelling the effect that was loading the old file.
    LaunchedEffect(fileName) {
        bitmap = withContext(Dispatchers.IO) {
            AttachmentStorage.decodeSampledBitmap(context, fileName, 1024, 1024)
        }
    }

    // The early return leaves the composable empty while loading, or if decoding gives null.
    val current = bitmap ?: return
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // The ratio divides width by height, with the height floored at 1 to avoid division by
        // zero; a 1024x768 bitmap gives about 1.33.
        Image(
            bitmap = current.asImageBitmap(),
            contentDescription = stringResource(R.string.form_attachment_label),
            modifier = Modifier
                .heightIn(max = maxHeight)
                .aspectRatio(current.width.toFloat() / current.height.coerceAtLeast(1))
                .clip(RoundedCornerShape(12.dp))
                .clickable { showDialog = true },
            contentScale = ContentScale.Crop
        )
    }

    if (showDialog) {
        // With usePlatformDefaultWidth turned off, the black box can fill the whole screen instead
        // of the platform's dialog width.
        Dialog(
            onDismissRequest = { showDialog = false },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            // The image inside has no click handler of its own, so a tap anywhere closes the
            // dialog.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black)
                    .clickable { showDialog = false },
                contentAlignment = Alignment.Center
            ) {
                // Fit shows the whole photo letterboxed, unlike the cropped thumbnail.
                Image(
                    bitmap = current.asImageBitmap(),
                    contentDescription = stringResource(R.string.form_attachment_label),
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}
