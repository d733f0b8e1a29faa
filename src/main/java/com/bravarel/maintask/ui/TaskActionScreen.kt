/*
 * Shows one task and the actions on it. The task is loaded once per taskId through the view model,
 * with a spinner until it arrives; if no task comes back, control goes to onTaskMissing. The
 * checklist is read live from a flow, so checkbox toggles and added items appear when the view
 * model writes them and the flow emits again. The snooze, share chooser, QR and history dialogs
 * are each driven by a saveable boolean and are composed before the Scaffold, so they draw over
 * the page. The snooze and done actions call the view model and then onBack.
 */
package com.bravarel.maintask.ui

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bravarel.maintask.R
import com.bravarel.maintask.data.AppPreference
import com.bravarel.maintask.data.QrCodes
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.TaskRules
import com.bravarel.maintask.data.recurrenceLabel
import com.bravarel.maintask.data.statusLabel
import com.bravarel.maintask.viewmodel.TaskViewModel

/**
 * Action screen for a single task: shows its summary and checklist and lets the user snooze it,
 * mark it done, share it or open the edit screen.
 */
@Composable
fun TaskActionScreen(
    viewModel: TaskViewModel = viewModel(),
    taskId: Int,
    onBack: () -> Unit = {},
    onTaskMissing: () -> Unit = onBack,
    onEdit: (Int) -> Unit = {},
) {
    // The context is used for the preference read, the package lookup, status and recurrence
    // labels, sharing and toasts.
    val context = LocalContext.current
    // Read once when the screen first composes and not read again on recomposition.
    val showEditTip = remember { AppPreference.showEditShortcutTip(context) }
    // Loaded once per taskId rather than observed.
    var task by remember { mutableStateOf<Task?>(null) }
    // Starts true so the first frame shows the spinner. It turns false once getTaskById returns,
    // whether or not it found a task.
    var loading by remember { mutableStateOf(true) }
    // Kept in rememberSaveable so that a configuration change while the dialog is open doesn't close it.
    var showSnooze by rememberSaveable { mutableStateOf(false) }
    // The flow is remembered per taskId so the same instance reaches collectAsState on every
    // recomposition. A new flow each time would restart collection.
    val checklistFlow = remember(taskId) { viewModel.checklistFlow(taskId) }
    // The initial empty list hides the checklist section until the flow first emits.
    val checklist by checklistFlow.collectAsState(initial = emptyList())
    // `addingItem` and `checklistInput` survive configuration changes.
    var checklistInput by rememberSaveable { mutableStateOf("") }
    var addingItem by rememberSaveable { mutableStateOf(false) }
    // "Share" opens a small chooser (text vs QR).
    var showShareSheet by rememberSaveable { mutableStateOf(false) }
    // Set true only from the share chooser, after the payload passes QrCodes.fits.
    var showQr by rememberSaveable { mutableStateOf(false) }
    // Controls the history dialog, which opens from the top bar button.
    var showHistory by rememberSaveable { mutableStateOf(false) }

    // The installed app's versionName, resolved once and included in the QR content.
    val versionName = remember {
        try {
            // versionName may be null, which gives "?". Any exception from the package lookup also
            // gives "?", so QR building never fails on this value.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "?"
        } catch (e: Exception) {
            "?"
        }
    }

    // This runs again only when taskId changes. The suspend lookup fills task, then loading is
    // cleared even when the result is null.
    LaunchedEffect(taskId) {
        task = viewModel.getTaskById(taskId)
        loading = false
    }

    // While loading, only the spinner is composed, and the early return skips every dialog and the
    // Scaffold.
    if (loading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    // A missing task calls onTaskMissing from an effect rather than during composition, so the
    // call happens once. The return leaves the screen blank meanwhile. By default onTaskMissing is
    // onBack.
    val t = task ?: run {
        LaunchedEffect(Unit) { onTaskMissing() }
        return
    }

    if (showSnooze) {
        // Every choice made in the dialog closes this screen afterwards.
        val minSnooze = TaskRules.minSnoozeDate(t, System.currentTimeMillis())
        // The skip callback records the skip through skipWithUndo and then leaves the screen, like
        // the snooze callbacks below.
        val skipChoice = rememberSkipChoice(t) {
            viewModel.skipWithUndo(t)
            onBack()
        }
        // Only onDismiss clears showSnooze. The other callbacks leave the screen and do not reset
        // the flag.
        SnoozeDialog(
            minDateMillis = minSnooze,
            skip = skipChoice,
            onSnooze = { minutes ->
                viewModel.snooze(t, minutes)
                onBack()
            },
            onSnoozeUntil = { millis ->
                viewModel.snoozeUntil(t, millis)
                onBack()
            },
            onDismiss = { showSnooze = false },
        )
    }

    if (showShareSheet) {
        // Each option closes the chooser before it acts, so the chooser never stays under the
        // share intent or the QR dialog.
        ShareTaskSheet(
            title = t.title,
            onDismiss = { showShareSheet = false },
            onSend = {
                showShareSheet = false
                shareTaskAsText(context, t, checklist)
            },
            onShowQr = {
                showShareSheet = false
                val payload = buildQrContent(context, t, checklist, versionName).payload
                if (QrCodes.fits(payload)) {
                    showQr = true
                } else {
                    // Content too large for a QR code shows a long toast, and showQr stays false.
                    Toast.makeText(context, R.string.qr_too_long, Toast.LENGTH_LONG).show()
                }
            },
        )
    }

    if (showQr) {
        // Rebuilt only when the task or the checklist changes. Toggling an item while the dialog
        // is open regenerates the code.
        val bigContent = remember(t, checklist) { buildQrContent(context, t, checklist, versionName) }
        QrCodeDialog(
            title = t.title,
            content = bigContent,
            onDismiss = { showQr = false },
        )
    }

    if (showHistory) {
        // The view model gives all history. The list is filtered here to entries whose taskId
        // matches this task, so an empty result shows an empty dialog.
        val history by remember(t.id) { viewModel.allHistoryFlow() }.collectAsState(initial = emptyList())
        TaskHistoryDialog(history.filter { it.taskId == t.id }, onDismiss = { showHistory = false })
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { TopBarTitle() },
                navigationIcon = { IconButton(onClick = onBack) { BackIcon() } },
                actions = {
                    if (t.recurrenceType != "ONE_SHOT") {
                        // The history button is shown for every recurrence type except the literal
                        // "ONE_SHOT".
                        IconButton(onClick = { showHistory = true }, content = ComposableSingletonsTaskFormSections.historyActionIcon)
                    }
                    IconButton(onClick = { showShareSheet = true }) { ShareIcon() }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                ),
            )
        },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The title has weight 1, so a long title wraps beside the icon instead of pushing it
            // off the row.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = taskIcon(t.iconKey),
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.width(12.dp))
                Text(t.title, style = MaterialTheme.typography.headlineSmall, modifier = Modifier.weight(1f))
            }
            // The status text and its colour both come from the loaded task snapshot, which is not
            // refreshed after actions on this screen.
            Text(
                text = statusLabel(t, context),
                style = MaterialTheme.typography.bodyLarge,
                color = taskStatusColor(t),
            )
            // recurrenceLabel can return null, and then no recurrence line is drawn.
            recurrenceLabel(t, context)?.let { line ->
                Text(line, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // A note holding only whitespace counts as blank and is hidden.
            if (t.note.isNotBlank()) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.medium,
                    color = MaterialTheme.colorScheme.surfaceContainerHigh,
                ) {
                    Text(t.note, modifier = Modifier.padding(12.dp), style = MaterialTheme.typography.bodyMedium)
                }
            }

            // The whole section, add button included, is drawn only when the checklist has items.
            // A task with no items gets no add control here.
            if (checklist.isNotEmpty()) {
                // Done items drop below the open ones; tapping the whole row toggles the item.
                val displayedChecklist = checklist.filterNot { it.isChecked } + checklist.filter { it.isChecked }
                Column {
                    displayedChecklist.forEach { item ->
                        key(item.id) {
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .toggleable(
                                        value = item.isChecked,
                                        role = Role.Checkbox,
                                        onValueChange = { checked -> viewModel.setChecklistItemChecked(item, checked) },
                                    )
                                    .padding(vertical = 2.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // With onCheckedChange null the checkbox has no click handler of
                                // its own. The toggleable row is the single touch target and
                                // carries the checkbox role.
                                Checkbox(
                                    checked = item.isChecked,
                                    onCheckedChange = null,
                                    modifier = Modifier.padding(12.dp),
                                )
                                Text(
                                    text = item.label,
                                    modifier = Modifier.weight(1f),
                                    style = MaterialTheme.typography.bodyLarge,
                                    color = if (item.isChecked) {
                                        // Done items are drawn at half alpha with a strikethrough,
                                        // so they look different even when their colour is close
                                        // to the background.
                                        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                                    } else {
                                        MaterialTheme.colorScheme.onSurface
                                    },
                                    textDecoration = if (item.isChecked) TextDecoration.LineThrough else null,
                                )
                            }
                        }
                    }
                    // A button by default, swapped for the text field on demand. "Done" adds the typed
                    // lines and keeps the field open for the next one; losing focus with nothing typed
                    // returns to the button. The field is focused as soon as it appears.
                    val onAddDone: () -> Unit = {
                        viewModel.addChecklistItems(t.id, checklistInput.split('\n'))
                        checklistInput = ""
                    }
                    // onAddDone splits the input on newlines and passes every piece, blank ones
                    // included, to addChecklistItems, then clears the field. Any filtering of
                    // blank lines happens in the view model.
                    if (!addingItem) {
                        FilledTonalButton(
                            onClick = { addingItem = true },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 4.dp),
                        ) { AddItemLabel() }
                    } else {
                        // Both remembers last only while the text field branch is composed.
                        // Collapsing back to the button resets wasEverFocused for the next time.
                        val focusRequester = remember { FocusRequester() }
                        // Only collapse after a focus → blur transition, not before the field was ever
                        // focused.
                        val wasEverFocused = remember { mutableStateOf(false) }
                        // Runs once each time the field enters composition and moves focus into
                        // it, which normally brings up the keyboard.
                        LaunchedEffect(Unit) { focusRequester.requestFocus() }
                        OutlinedTextField(
                            value = checklistInput,
                            onValueChange = { checklistInput = it },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 4.dp)
                                .focusRequester(focusRequester)
                                .onFocusChanged { state ->
                                    if (state.isFocused) {
                                        // The first focus event may report unfocused before the
                                        // request lands. Without this flag that event would
                                        // collapse the field at once.
                                        wasEverFocused.value = true
                                    } else if (wasEverFocused.value && checklistInput.isBlank()) {
                                        // Text in the field keeps it open after losing focus, so a
                                        // half-typed item is not lost.
                                        addingItem = false
                                    }
                                },
                            keyboardOptions = KeyboardOptions(
                                capitalization = KeyboardCapitalization.Sentences,
                                imeAction = ImeAction.Done,
                            ),
                            keyboardActions = KeyboardActions(onDone = { onAddDone() }),
                            placeholder = { ChecklistInputLabel() },
                            trailingIcon = {
                                IconButton(onClick = onAddDone, enabled = checklistInput.isNotBlank()) {
                                    // This button is disabled for blank input, but the IME Done
                                    // action is not gated and calls onAddDone anyway.
                                    AddItemIcon()
                                }
                            },
                            maxLines = 4,
                        )
                    }
                }
            }

            // The photo section appears only when the task has an attachment file name.
            t.attachmentFileName?.let { name ->
                Spacer(Modifier.height(4.dp))
                // Capped height for tall photos.
                AttachmentPhoto(name, maxHeight = 280.dp)
            }
            // Extra space on top of the column's 12 dp spacing sets the actions apart from the
            // content.
            Spacer(Modifier.height(12.dp))
            // Action row: Snooze (secondary) | Done (primary) side by side; Snooze is only shown when
            // TaskRules.canSnooze allows it.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // When snoozing is not allowed, Done is the only weighted child and takes the full
                // width.
                if (TaskRules.canSnooze(t)) {
                    OutlinedButton(
                        onClick = { showSnooze = true },
                        modifier = Modifier.weight(1f),
                    ) { SnoozeLabel() }
                }
                // The undo path is the view model's job. The screen leaves right away without
                // waiting for the write.
                Button(
                    onClick = {
                        viewModel.markDoneWithUndo(t)
                        onBack()
                    },
                    modifier = Modifier.weight(1f),
                ) { DoneLabel() }
            }
            // Only the task id is passed on, and this screen does not navigate itself.
            TextButton(onClick = { onEdit(t.id) }, modifier = Modifier.fillMaxWidth()) { EditLabel() }

            // One-time tip about the edit shortcut.
            if (showEditTip) {
                // A faint primary tint at 7% alpha marks the tip without the weight of a full
                // container colour.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.07f),
                ) {
                    EditTipContent()
                }
            }
        }
    }
}

/**
 * These small composables each read one string resource, so the labels follow the device locale.
 */
@Composable
private fun TopBarTitle() = Text(stringResource(R.string.app_name))

@Composable
private fun BackIcon() = Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))

@Composable
private fun ShareIcon() = Icon(Icons.Filled.Share, contentDescription = stringResource(R.string.cd_share))

@Composable
private fun AddItemLabel() = Text(stringResource(R.string.form_checklist_add))

@Composable
private fun ChecklistInputLabel() = Text(stringResource(R.string.form_checklist_item_hint))

/**
 * The icon's content description reuses the add-button string, so screen readers announce the same
 * action in both add controls.
 */
@Composable
private fun AddItemIcon() = Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.form_checklist_add))

@Composable
private fun SnoozeLabel() = Text(stringResource(R.string.action_snooze))

@Composable
private fun DoneLabel() = Text(stringResource(R.string.action_done))

@Composable
private fun EditLabel() = Text(stringResource(R.string.action_edit))

/**
 * Padding sits on the text, so the tinted surface keeps a 12 dp margin around the tip.
 */
@Composable
private fun EditTipContent() = Text(
    stringResource(R.string.tip_edit_shortcut),
    modifier = Modifier.padding(12.dp),
    style = MaterialTheme.typography.bodySmall,
)
