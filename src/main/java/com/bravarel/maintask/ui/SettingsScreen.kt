/*
 * Builds the settings screen in Compose and writes each change straight back to its stored
 * preference. Every setting except the theme is read from storage once, kept in remembered state
 * and updated both locally and in storage by its handler. The theme is collected from a flow, so a
 * choice made in the sheet comes back through that flow. Changes to the reminder hour or advance
 * trigger a resync of all task reminders, while the overdue cadence reschedules only the overdue
 * check. Import works in two steps: the picked file becomes a pending preview in the view model,
 * and a dialog confirms or discards it.
 */
package com.bravarel.maintask.ui

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import com.bravarel.maintask.backup.BackupManager
import com.bravarel.maintask.backup.UnsupportedBackupVersionException
import com.bravarel.maintask.data.AppPreference
import com.bravarel.maintask.notification.NotificationPreference
import com.bravarel.maintask.notification.NotificationScheduler
import com.bravarel.maintask.ui.theme.LocalTopBarColors
import com.bravarel.maintask.ui.theme.ThemePreference
import com.bravarel.maintask.ui.theme.topBarAppColors
import com.bravarel.maintask.ui.theme.topBarBackground
import com.bravarel.maintask.viewmodel.TaskViewModel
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

@Composable
private fun RowScope.exportButtonContent() {
    // The icon has no content description because the text beside it already names the action.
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

@Composable private fun RowScope.importTextButtonContent() = Text(stringResource(R.string.btn_import))
@Composable private fun RowScope.cancelTextButtonContent() = Text(stringResource(R.string.btn_cancel))
@Composable private fun importDialogTitle() = Text(stringResource(R.string.import_dialog_title))
@Composable private fun settingsEmpty445() {}

/**
 * The label is held to one unwrapped line with an ellipsis, so a long translation is cut short
 * inside its chip instead of making the chip taller.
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

/** One choice among labelled values, as a row of chips. */
@Composable
private fun <T> ChoiceRow(values: List<Pair<T, @Composable () -> Unit>>, selected: T, onSelect: (T) -> Unit) {
    // FlowRow moves the chips onto a new line when they do not fit across the width.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Tapping a chip that is already selected still calls onSelect, so the same value is
        // written again.
        values.forEach { (value, label) -> FilterChip(selected = value == selected, onClick = { onSelect(value) }, label = label) }
    }
}

@Composable
private fun SectionTitle(text: String) =
    Text(text, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary)

/**
 * The settings: theme, reminder hour and advance, overdue cadence, how long done one-off tasks
 * stay, swiping, and the backup export and import.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(viewModel: TaskViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    // The stored theme is the initial value, so the first frame shows the right choice before the
    // flow emits anything.
    val themeChoice by remember { ThemePreference.flow(context) }.collectAsState(initial = ThemePreference.get(context))
    var showThemeSheet by remember { mutableStateOf(false) }
    // These values are read only at first composition. The handlers below then keep the local
    // state and the stored preference in step.
    var hour by remember { mutableIntStateOf(NotificationPreference.getHour(context)) }
    var advance by remember { mutableStateOf(NotificationPreference.getAdvance(context)) }
    var overdueEvery by remember { mutableIntStateOf(NotificationPreference.getOverdueEvery(context)) }
    var retention by remember { mutableIntStateOf(AppPreference.getRetentionDays(context)) }
    var swipe by remember { mutableStateOf(AppPreference.isSwipeEnabled(context)) }
    val pendingImport by viewModel.pendingImport.collectAsState()
    // The lambda takes a string resource id and shows it as a long toast.
    val toast = { res: Int -> Toast.makeText(context, res, Toast.LENGTH_LONG).show() }
    // The current task list is passed to resyncAll, or an empty list while tasks is still null.
    val resync = { NotificationScheduler.resyncAll(context, viewModel.tasks.value.orEmpty()) }

    // CreateDocument asks where to save a zip file. A null uri means the picker was cancelled and
    // nothing happens. The boolean sent to the callback picks the success or error toast.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        if (uri != null) viewModel.exportBackup(uri) { ok -> toast(if (ok) R.string.toast_export_success else R.string.toast_export_error) }
    }
    // The callback here only handles failure: a version mismatch gets its own message, and any
    // other error is reported as an invalid file. A successful read shows up as pendingImport.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) viewModel.startImport(uri) { e ->
            toast(if (e is UnsupportedBackupVersionException) R.string.toast_import_version_error else R.string.toast_file_invalid)
        }
    }

    // The Scaffold padding is applied outside the scroll. The inner 16dp padding sits inside it,
    // so that margin scrolls with the content.
    Scaffold(
        topBar = {
            TopAppBar(
                modifier = Modifier.topBarBackground(LocalTopBarColors.current),
                colors = topBarAppColors(),
                title = { settingsTitle() },
                navigationIcon = { IconButton(onClick = onBack) { backIcon() } },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Tapping the row only opens the sheet; the sheet itself is shown at the end of this
            // function.
            ThemeSettingRow(themeChoice) { showThemeSheet = true }
            HorizontalDivider()
            SectionTitle(stringResource(R.string.about_section_notifications))
            // Each list index equals its hour, so hour 8 starts with item 8 at the top of the
            // list. Picking an hour stores it and then resyncs the reminders.
            NotificationHourPicker(
                hourRange = (0..23).toList(),
                selectedHour = hour,
                noSlotLeft = false,
                listState = rememberLazyListState(initialFirstVisibleItemIndex = hour),
                onSelect = { hour = it; NotificationPreference.setHour(context, it); resync() },
            )
            Text(stringResource(R.string.about_advance_label), style = MaterialTheme.typography.labelMedium)
            // The advance is stored as one of the codes "J0", "J1" or "J3". The chips show them in
            // this order: the same day, the day before, three days before.
            ChoiceRow(
                listOf("J0" to { advanceShortDayOf() }, "J1" to { advanceShortDayBefore() }, "J3" to { advanceShort3Days() }),
                advance,
            ) { advance = it; NotificationPreference.setAdvance(context, it); resync() }
            Text(stringResource(R.string.settings_overdue_label), style = MaterialTheme.typography.labelMedium)
            // The values are day counts, and 0 is the "never" choice. A change reschedules the
            // overdue check through NotificationScheduler instead of resyncing each task's
            // reminders.
            ChoiceRow(
                listOf(0 to R.string.overdue_never, 1 to R.string.overdue_short_1day, 3 to R.string.overdue_short_3days,
                    7 to R.string.overdue_short_7days).map { (v, res) -> v to @Composable { Text(stringResource(res)) } },
                overdueEvery,
            ) { overdueEvery = it; NotificationPreference.setOverdueEvery(context, it); NotificationScheduler.scheduleOverdueCheck(context) }
            Text(stringResource(R.string.settings_overdue_hint), style = MaterialTheme.typography.bodySmall)
            HorizontalDivider()
            SectionTitle(stringResource(R.string.settings_section_retention))
            Text(stringResource(R.string.settings_retention_label), style = MaterialTheme.typography.labelMedium)
            // The retention is a number of days: 7 or 30, or 0 for never. Changing it only stores
            // the value and does no notification work.
            ChoiceRow(
                listOf(7 to R.string.retention_7days, 30 to R.string.retention_30days, 0 to R.string.retention_never)
                    .map { (v, res) -> v to @Composable { Text(stringResource(res)) } },
                retention,
            ) { retention = it; AppPreference.setRetentionDays(context, it) }
            HorizontalDivider()
            SectionTitle(stringResource(R.string.settings_section_swipe))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.settings_swipe_label))
                    Text(stringResource(R.string.settings_swipe_hint), style = MaterialTheme.typography.bodySmall)
                }
                // Each toggle is saved at once; no separate save step exists.
                Switch(checked = swipe, onCheckedChange = { swipe = it; AppPreference.setSwipeEnabled(context, it) })
            }
            HorizontalDivider()
            SectionTitle(stringResource(R.string.settings_section_backup))
            // "maintask-backup.zip" is passed as the file name suggested to the save picker.
            FilledTonalButton(onClick = { exportLauncher.launchOrToast(context, "maintask-backup.zip") }, modifier = Modifier.fillMaxWidth()) {
                exportButtonContent()
            }
            Text(stringResource(R.string.settings_export_not_encrypted), style = MaterialTheme.typography.bodySmall)
            FilledTonalButton(onClick = { importLauncher.launchOrToast(context, arrayOf("*/*")) }, modifier = Modifier.fillMaxWidth()) {
                importButtonContent()
            }
        }
    }

    // Choosing a theme saves it without closing the sheet; only onDismiss hides it. The new choice
    // reaches themeChoice through the preference flow.
    if (showThemeSheet) {
        // The widget takes the new theme too.
        ThemeSheet(themeChoice, onChoiceChange = { ThemePreference.set(context, it); viewModel.doUpdateWidget() }, onDismiss = { showThemeSheet = false })
    }
    // The dialog stays on screen as long as the view model holds a pending preview. Tapping
    // outside it does the same as Cancel. taskCount is both the plural quantity and the format
    // argument, so 1 picks the singular text and 5 the plural one. On confirm, a failed result is
    // checked with BackupManager.isOutOfSpace to choose between the no-space toast and the generic
    // error toast.
    pendingImport?.let { preview ->
        AlertDialog(
            onDismissRequest = { viewModel.discardImport(preview) },
            title = { importDialogTitle() },
            text = { Text(pluralStringResource(R.plurals.import_dialog_message, preview.taskCount, preview.taskCount)) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.confirmImport(preview) { result ->
                        result.onSuccess { toast(R.string.toast_import_success) }
                            .onFailure { toast(if (BackupManager.isOutOfSpace(it)) R.string.toast_import_no_space else R.string.toast_import_error) }
                    }
                }) { importTextButtonContent() }
            },
            dismissButton = { TextButton(onClick = { viewModel.discardImport(preview) }) { cancelTextButtonContent() } },
        )
    }
}
