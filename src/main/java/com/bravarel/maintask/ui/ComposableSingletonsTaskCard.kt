package com.bravarel.maintask.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.bravarel.maintask.R

/**
 * Icône d'alarme du bouton "reporter" d'une TaskCard.
 */
internal val snoozeIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Alarm,
        contentDescription = stringResource(R.string.cd_snooze),
        modifier = Modifier.size(22.dp),
        tint = MaterialTheme.colorScheme.outline,
    )
}

/**
 * Icône d'annulation du bouton de restauration d'une TaskCard.
 */
internal val restoreIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.Undo,
        contentDescription = stringResource(R.string.cd_restore_task),
        modifier = Modifier.size(26.dp),
        tint = MaterialTheme.colorScheme.primary,
    )
}
