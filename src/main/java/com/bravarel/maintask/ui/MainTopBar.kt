package com.bravarel.maintask.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.bravarel.maintask.R

// ── Composables pré-instanciés — évite la re-allocation à chaque frame ───────────────

private val searchHintText: @Composable () -> Unit = { Text(stringResource(R.string.search_hint)) }

/**
 * Each lambda is built once, but stringResource and MaterialTheme are read every time it is
 * composed, so language and theme changes still reach it. All bar icons share the
 * onPrimaryContainer tint.
 */
private val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back),
        tint = MaterialTheme.colorScheme.onPrimaryContainer)
}
private val clearSearchIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.cd_clear_search),
        tint = MaterialTheme.colorScheme.onPrimaryContainer)
}
private val searchIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Search, contentDescription = stringResource(R.string.cd_search),
        tint = MaterialTheme.colorScheme.onPrimaryContainer)
}
/**
 * The calendar icon reuses the menu label string as its description.
 */
private val calendarIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.CalendarMonth, contentDescription = stringResource(R.string.menu_calendar),
        tint = MaterialTheme.colorScheme.onPrimaryContainer)
}
private val moreIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.cd_menu),
        tint = MaterialTheme.colorScheme.onPrimaryContainer)
}
private val scanQrText: @Composable () -> Unit = { Text(stringResource(R.string.menu_scan_qr)) }
/**
 * The description is null because the neighbouring text already names the action, so screen
 * readers do not announce it twice.
 */
private val qrScannerIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.QrCodeScanner, contentDescription = null)
}
private val settingsText: @Composable () -> Unit = { Text(stringResource(R.string.menu_settings)) }
private val settingsIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Settings, contentDescription = null)
}
private val aboutText: @Composable () -> Unit = { Text(stringResource(R.string.menu_about)) }
private val infoIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Info, contentDescription = null)
}
