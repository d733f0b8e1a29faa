package com.bravarel.maintask.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.bravarel.maintask.R

// ── Composables extraits ──────────────────────────────────────────────────────

@Composable
private fun settingsTitle() = Text(stringResource(R.string.menu_settings))

@Composable
private fun backIcon() = Icon(
    Icons.AutoMirrored.Filled.ArrowBack,
    contentDescription = stringResource(R.string.cd_back),
    tint = MaterialTheme.colorScheme.onPrimaryContainer
)

@Composable private fun settingsEmpty268() {}
@Composable private fun settingsEmpty300() {}

/**
 * The RowScope receiver means this can only be called inside a Row scope, such as a button's
 * content lambda.
 */
@Composable
private fun RowScope.exportButtonContent() {
    // No description because the label Text in the same row already names the button, so the icon
    // is decorative.
    Icon(Icons.Default.Backup, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text(stringResource(R.string.menu_export))
}

@Composable
private fun RowScope.importButtonContent() {
    Icon(Icons.Default.Restore, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text(stringResource(R.string.menu_import))
}

/**
 * The RowScope receiver is not used in the body; it only limits where these can be called.
 */
@Composable private fun RowScope.importTextButtonContent() = Text(stringResource(R.string.btn_import))
@Composable private fun RowScope.cancelTextButtonContent() = Text(stringResource(R.string.btn_cancel))
@Composable private fun importDialogTitle() = Text(stringResource(R.string.import_dialog_title))
@Composable private fun settingsEmpty445() {}

/**
 * The label never wraps. A translation too long for the width is cut to one line and ends with an
 * ellipsis.
 */
@Composable
private fun advanceShortDayBefore() = Text(
    text = stringResource(R.string.advance_short_day_before),
    maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false,
)

@Composable private fun settingsEmpty451() {}

@Composable
private fun advanceShortDayOf() = Text(
    text = stringResource(R.string.advance_short_day_of),
    maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false,
)

@Composable private fun settingsEmpty457() {}

@Composable
private fun advanceShort3Days() = Text(
    text = stringResource(R.string.advance_short_3days),
    maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false,
)

@Composable private fun settingsEmpty463() {}
