/*
 * Shows the dates a task was done in a dialog, each in the device's medium date style; an empty
 * history shows one message instead, and the close button and any dismiss request both call
 * onDismiss.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.bravarel.maintask.R
import com.bravarel.maintask.data.TaskHistory
import java.text.DateFormat
import java.util.Date

/** A date in the device's medium style, such as "Dec 16, 2026". */
fun formatDate(millis: Long): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(millis))

/** The days a task was done, the latest first. */
@Composable
fun TaskHistoryDialog(history: List<TaskHistory>, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = historyTitleLambda,
        text = {
            if (history.isEmpty()) Text(stringResource(R.string.history_empty))
            else Column {
                // Sorted here, newest first, so the caller's order does not matter; entries with
                // the same doneAt keep their given order.
                history.sortedByDescending { it.doneAt }.forEach {
                    Text(stringResource(R.string.history_done_on, formatDate(it.doneAt)))
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = closeTextLambda) },
    )
}
