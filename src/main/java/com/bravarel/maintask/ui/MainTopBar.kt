/*
 * Draws the app bar in one of two modes, chosen by showSearch. The caller owns the query, the
 * focus requester and every action; the only local state is whether the overflow menu is open. In
 * search mode the title slot becomes a text field bound to searchQuery, with a back button and,
 * only while the query is non-empty, a clear button. Otherwise it shows the app name, the search
 * and calendar buttons and the overflow menu. Because the focus requester is attached to the field
 * only while showSearch is true, the caller should request focus only after the bar has recomposed
 * in search mode.
 */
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import com.bravarel.maintask.ui.theme.LocalTopBarColors
import com.bravarel.maintask.ui.theme.topBarAppColors
import com.bravarel.maintask.ui.theme.topBarBackground
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.bravarel.maintask.R

// ── Composables pré-instanciés — évite la re-allocation à chaque frame ───────────────

private val searchHintText: @Composable () -> Unit = { Text(stringResource(R.string.search_hint)) }

/**
 * The bar's icons set their tint to onPrimaryContainer themselves instead of taking the bar's
 * content colour, so they keep that colour whatever topBarAppColors supplies.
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
private val calendarIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.CalendarMonth, contentDescription = stringResource(R.string.menu_calendar),
        tint = MaterialTheme.colorScheme.onPrimaryContainer)
}
private val moreIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.cd_menu),
        tint = MaterialTheme.colorScheme.onPrimaryContainer)
}
/**
 * The menu icons below have a null contentDescription because each item's text already gives its
 * label for accessibility.
 */
private val scanQrText: @Composable () -> Unit = { Text(stringResource(R.string.menu_scan_qr)) }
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

/**
 * The list's top bar: the title, or the search field while searching, with calendar and search
 * buttons and a menu for scanning, settings, about and the two demo tools.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainTopBar(
    showSearch: Boolean,
    searchQuery: String,
    onQueryChange: (String) -> Unit,
    searchFocusRequester: FocusRequester,
    onOpenSearch: () -> Unit,
    onCloseSearch: () -> Unit,
    onClearSearch: () -> Unit,
    onOpenCalendar: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenAbout: () -> Unit,
    onScanQr: () -> Unit,
    onToggleDemo: () -> Unit,
    onForceSomedayDigest: () -> Unit,
) {
    // This is plain remember rather than rememberSaveable, so an open menu closes when the
    // activity is recreated. It also resets whenever the bar leaves composition.
    var menuOpen by remember { mutableStateOf(false) }
    TopAppBar(
        modifier = Modifier.topBarBackground(LocalTopBarColors.current),
        colors = topBarAppColors(),
        title = {
            if (showSearch) {
                // The field is fully controlled: typing only calls onQueryChange, and the shown
                // text changes only when the caller passes back a new searchQuery. If the caller
                // ignores the callback, the field will not change.
                TextField(
                    value = searchQuery,
                    onValueChange = onQueryChange,
                    placeholder = searchHintText,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().focusRequester(searchFocusRequester),
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                    ),
                )
            } else {
                // Outside search mode the title is always the app name, whatever query may still
                // be held by the caller.
                Text(stringResource(R.string.app_name))
            }
        },
        navigationIcon = {
            if (showSearch) IconButton(onClick = onCloseSearch, content = backIcon)
        },
        actions = {
            if (showSearch) {
                // When the query is empty in search mode, the actions slot stays empty. Clearing
                // is left to onClearSearch, while back goes through onCloseSearch, which is a
                // separate callback.
                if (searchQuery.isNotEmpty()) IconButton(onClick = onClearSearch, content = clearSearchIcon)
            } else {
                IconButton(onClick = onOpenSearch, content = searchIcon)
                IconButton(onClick = onOpenCalendar, content = calendarIcon)
                IconButton(onClick = { menuOpen = true }, content = moreIcon)
                // The menu sits in the same actions row as the more button so it opens anchored to
                // that button. Any dismissal, such as a tap outside or the back key, just resets
                // menuOpen.
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // Each item closes the menu before running its callback, so the menu is
                    // already dismissed even if the callback opens another screen or dialog.
                    DropdownMenuItem(text = scanQrText, leadingIcon = qrScannerIcon, onClick = { menuOpen = false; onScanQr() })
                    DropdownMenuItem(text = settingsText, leadingIcon = settingsIcon, onClick = { menuOpen = false; onOpenSettings() })
                    DropdownMenuItem(text = aboutText, leadingIcon = infoIcon, onClick = { menuOpen = false; onOpenAbout() })
                    // The two demo entries use literal text and no leading icon, unlike the items
                    // above, which use string resources.
                    DropdownMenuItem(text = { Text("Demo mode") }, onClick = { menuOpen = false; onToggleDemo() })
                    DropdownMenuItem(text = { Text("Someday digest") }, onClick = { menuOpen = false; onForceSomedayDigest() })
                }
            }
        },
    )
}
