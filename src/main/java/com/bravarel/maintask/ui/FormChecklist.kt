/*
 * Edits a checklist made of FormChecklistItem values and lets that list survive saved-state
 * restoration. ChecklistSaver turns the list into a flat list of plain values and builds it back.
 * ChecklistItemRow shows one item as a text field with delete and optional move buttons. The row
 * holds no list state of its own: every edit, delete, move and "next" press goes back to the
 * caller through a callback. The caller also decides when a row takes focus through requestFocus,
 * and is told through onFocusHandled once focus has been requested.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp

/**
 * Each item becomes three entries in a row, and restore splits the list with chunked(3) and casts
 * by position, so both sides must use the same order. For example, two items become [1, "a",
 * false, 2, "b", true] and come back as two items. An empty list saves as empty and restores as
 * empty.
 */
private val ChecklistSaver: Saver<List<FormChecklistItem>, Any> = listSaver(
    save = { list ->
        val flat = mutableListOf<Any>()
        list.forEach {
            flat.add(it.key)
            flat.add(it.label)
            flat.add(it.isChecked)
        }
        flat
    },
    restore = { flat ->
        flat.chunked(3).map { chunk ->
            FormChecklistItem(
                key = chunk[0] as Int,
                label = chunk[1] as String,
                isChecked = chunk[2] as Boolean
            )
        }
    }
)

/**
 * Gives access to the private saver, for example for rememberSaveable.
 */
fun getChecklistSaver(): Saver<List<FormChecklistItem>, Any> = ChecklistSaver

@Composable
fun ChecklistItemRow(
    item: FormChecklistItem,
    requestFocus: Boolean,
    onFocusHandled: () -> Unit,
    onLabelChange: (String) -> Unit,
    onNext: () -> Unit,
    onRemove: () -> Unit,
    showMoveButtons: Boolean,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit
) {
    val focusRequester = remember { FocusRequester() }
    // This runs again only when requestFocus changes. When it is true, the field is focused and
    // then onFocusHandled is called so the caller can clear the flag.
    LaunchedEffect(requestFocus) {
        if (requestFocus) { focusRequester.requestFocus(); onFocusHandled() }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the field fill the width the buttons leave free. The keyboard's Next
        // action only calls onNext, so the caller decides what happens next.
        OutlinedTextField(
            value = item.label,
            onValueChange = onLabelChange,
            modifier = Modifier.weight(1f).focusRequester(focusRequester),
            placeholder = { Text("Élément") },
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(onNext = { onNext() }),
            maxLines = 4
        )
        IconButton(onClick = onRemove, modifier = Modifier.size(32.dp)) {
            Icon(
                Icons.Default.Delete,
                contentDescription = "Supprimer",
                tint = MaterialTheme.colorScheme.outline,
                modifier = Modifier.size(18.dp)
            )
        }
        // The move buttons appear only when showMoveButtons is true. canMoveUp and canMoveDown
        // disable a button when the item cannot move that way.
        if (showMoveButtons) {
            Spacer(modifier = Modifier.width(8.dp))
            IconButton(onClick = onMoveUp, modifier = Modifier.size(44.dp), enabled = canMoveUp) {
                Icon(Icons.Default.ArrowUpward, contentDescription = "Monter", tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(18.dp))
            }
            IconButton(onClick = onMoveDown, modifier = Modifier.size(44.dp), enabled = canMoveDown) {
                Icon(Icons.Default.ArrowDownward, contentDescription = "Descendre", tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(18.dp))
            }
        }
    }
}
