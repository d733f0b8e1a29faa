/*
 * Shows one snackbar per pending undo, with done bars first, then deleted, then skipped, whatever
 * their age, and the optional added message last. Each bar offers undo for UNDO_MS (5 s) and then
 * calls its own dismiss callback; the caller owns the lists and must drop an item for its bar to
 * go.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bravarel.maintask.R
import com.bravarel.maintask.data.SkipResult
import com.bravarel.maintask.viewmodel.UndoItem
import kotlinx.coroutines.delay

/** How long an undo stays offered. */
private const val UNDO_MS = 5_000L

/** The pending undos (done, deleted, skipped), newest last, and the "added for" message. */
@Composable
fun UndoSnackbarStack(
    undoItems: List<UndoItem>,
    onUndo: (UndoItem) -> Unit,
    onDismiss: (UndoItem) -> Unit,
    deleteUndoItems: List<UndoItem>,
    onDeleteUndo: (UndoItem) -> Unit,
    onDeleteDismiss: (UndoItem) -> Unit,
    skipUndoItems: List<SkipResult>,
    onSkipUndo: (SkipResult) -> Unit,
    onSkipDismiss: (SkipResult) -> Unit,
    addedMessage: String?,
    modifier: Modifier = Modifier,
) {
    Column(modifier.padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        undoItems.forEach { item ->
            UndoBar(item, stringResource(R.string.undo_done_label, item.task.title), onUndo, onDismiss)
        }
        deleteUndoItems.forEach { item ->
            UndoBar(item, stringResource(R.string.undo_deleted_label, item.task.title), onDeleteUndo, onDeleteDismiss)
        }
        skipUndoItems.forEach { item ->
            UndoBar(item, stringResource(R.string.undo_skipped_label, item.before.title), onSkipUndo, onSkipDismiss)
        }
        // This message has no action and no timer here; it stays as long as the caller passes it.
        if (addedMessage != null) Snackbar { Text(addedMessage) }
    }
}

@Composable
private fun <T> UndoBar(item: T, text: String, onUndo: (T) -> Unit, onDismiss: (T) -> Unit) {
    // Keying by the item keeps each bar's timer tied to that item, so removing an earlier bar does
    // not restart or shift the others.
    key(item) {
        // Leaving composition cancels the delay, so an item the caller removes before 5000 ms,
        // such as after an undo, is never dismissed.
        LaunchedEffect(item) {
            delay(UNDO_MS)
            onDismiss(item)
        }
        Snackbar(action = { TextButton(onClick = { onUndo(item) }, content = undoLabelLambda) }) { Text(text) }
    }
}
