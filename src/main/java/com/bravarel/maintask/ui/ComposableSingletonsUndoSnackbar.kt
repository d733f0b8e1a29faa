package com.bravarel.maintask.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.bravarel.maintask.R

/**
 * Texte de l'action d'annulation du snackbar, coloré en `inversePrimary`.
 */
internal val undoLabelLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.undo_label),
        color = MaterialTheme.colorScheme.inversePrimary,
        style = MaterialTheme.typography.labelLarge,
    )
}
