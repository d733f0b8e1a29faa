/*
 * Holds two composable lambdas for the history dialog, the title and the close-button label, each
 * reading its text from string resources when composed.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.bravarel.maintask.R

/**
 * Titre et texte du bouton de fermeture du dialogue d'historique.
 */
internal val historyTitleLambda: @Composable () -> Unit = {
    Text(text = stringResource(R.string.history_title))
}

/**
 * The RowScope receiver lets a button's row content slot take this lambda, and it reuses the
 * about_close string rather than a history-specific one.
 */
internal val closeTextLambda: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.about_close))
}
