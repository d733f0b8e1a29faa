package com.bravarel.maintask.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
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
 * Contenu de la bannière de notifications : icône, message et action.
 */
internal val bannerRowLambda: @Composable () -> Unit = {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon and both texts share onTertiaryContainer, so change them together to keep the
        // row's colours consistent.
        // The icon is decorative and the message text carries the meaning, so screen readers skip
        // it.
        Icon(
            imageVector = Icons.Filled.NotificationsActive,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onTertiaryContainer,
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the message all leftover width, so long text wraps instead of pushing
        // the action label out of the row.
        Text(
            text = stringResource(R.string.notif_banner_message),
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onTertiaryContainer,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.width(8.dp))
        // uppercase() is applied at runtime and is locale-invariant, so the resource string itself
        // keeps normal casing.
        Text(
            text = stringResource(R.string.notif_banner_action).uppercase(),
            color = MaterialTheme.colorScheme.onTertiaryContainer,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * Texte du bouton de fermeture de la bannière de sauvegarde.
 */
internal val dismissTextLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.backup_banner_dismiss),
        color = MaterialTheme.colorScheme.onSecondaryContainer,
    )
}

/**
 * Libellé du filtre « Toutes ».
 */
internal val filterAllLambda: @Composable () -> Unit = {
    Text(text = stringResource(R.string.filter_all))
}

/**
 * Texte du bouton « Afficher tout » de l'écran du jour.
 */
internal val showAllLambda: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.today_show_all))
}
