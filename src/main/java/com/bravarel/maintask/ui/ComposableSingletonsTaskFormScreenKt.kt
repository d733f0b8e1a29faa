/*
 * Holds the fixed composable pieces of a task form: field labels, dialog titles and messages,
 * button captions, a back icon, a photo notice and an add-checklist-item row. Each one resolves
 * its text with stringResource when it is composed, so the current locale and configuration apply.
 * The lambdas without a receiver fit plain slots. The RowScope ones fit slots that lay content out
 * in a row, such as Material 3 button content.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.bravarel.maintask.R

/**
 * Each property is a val on an object, so it is built once when the object is first used and every
 * read returns that same lambda instance.
 */
internal object ComposableSingletonsTaskFormScreenKt {
    val photoExpectedNotice: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // contentDescription is null, so accessibility services skip the icon and read only
            // the text beside it.
            Icon(
                imageVector = Icons.Default.PhotoCamera,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            // Puts an 8dp gap between the 18dp icon and the text, the same spacing the
            // add-checklist row uses.
            Spacer(Modifier.width(8.dp))
            Text(
                text = stringResource(R.string.form_photo_expected),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

    val deleteTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.form_delete_title),
        )
    }

    /**
     * The RowScope receiver lets these captions go straight into Row-scoped content slots; they
     * hold only a Text, so they use no member of that scope.
     */
    val datePickerOkText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.btn_ok),
        )
    }

    val deleteCancelText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.btn_cancel),
        )
    }

    val discardCancelText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.btn_cancel),
        )
    }

    val datePickerCancelText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.btn_cancel),
        )
    }

    val titleLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.form_title_label),
        )
    }

    val noteLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.form_note_label),
        )
    }

    /**
     * Unlike the other icons here, this one sets a description, because no text sits next to it to
     * explain it.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            contentDescription = stringResource(R.string.cd_back),
            imageVector = Icons.AutoMirrored.Default.ArrowBack,
            tint = MaterialTheme.colorScheme.onPrimaryContainer,
        )
    }

    val discardTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.form_discard_title),
        )
    }

    val discardMessage: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.form_discard_message),
        )
    }

    val discardButtonText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.btn_discard),
        )
    }

    val deleteButtonText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.btn_delete),
        )
    }

    /**
     * The icon has no description because the Text after it already names the action; the 18dp
     * size and 8dp spacer match the photo notice row.
     */
    val addChecklistItemContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            Icons.Default.Add, null,
            Modifier.size(18.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.form_checklist_add))
    }
}
