/*
 * Edits or creates a task through a single FormState value held in form. A launched effect fills
 * form and the initial snapshot once: from the stored task and its checklist, from a received
 * draft, or from defaults. Nothing is drawn until then. Every control writes back with copy, and
 * save turns the form into an updated Task or into the arguments of addTask. Back compares form
 * with the snapshot to decide whether to ask before leaving, and one date picker dialog serves
 * both the one-shot date and the first due date of a new recurring task.
 */
package com.bravarel.maintask.ui

import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLocale
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bravarel.maintask.R
import com.bravarel.maintask.data.AttachmentStorage
import com.bravarel.maintask.data.ChecklistItem
import com.bravarel.maintask.data.DateLogic
import com.bravarel.maintask.data.FrequentIcons
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.TaskDraft
import com.bravarel.maintask.notification.NotificationPreference
import com.bravarel.maintask.viewmodel.TaskViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The form's values; [key] numbers the checklist rows. */
private data class FormState(
    val title: String = "",
    val note: String = "",
    val iconKey: String = "home",
    val recurrenceType: String = "DAYS",
    val intervalText: String = "7",
    val weekDays: Int = 0,
    val monthDays: Int = 0,
    val oneShotHasDate: Boolean = true,
    val targetDate: Long = 0L,
    val notifyHour: Int = -1,
    val notifyAdvance: String = "",
    val attachmentFileName: String? = null,
    val isDisabled: Boolean = false,
    val items: List<FormChecklistItem> = emptyList(),
)

/**
 * Keys are the row indices 0, 1, 2…; rows added later take keys from 1000 up, so loaded and new
 * rows stay apart.
 */
private fun FormState.withItems(labels: List<Pair<String, Boolean>>) =
    copy(items = labels.mapIndexed { i, (label, checked) -> FormChecklistItem(i, label, checked) })

/**
 * A stored interval of 0 or less shows as "7"; a recurring task counts as having a date, and a
 * one-shot task only when targetDate is set.
 */
private fun formOf(task: Task, items: List<ChecklistItem>) = FormState(
    task.title, task.note, task.iconKey, task.recurrenceType,
    if (task.intervalDays > 0) task.intervalDays.toString() else "7", task.weekDays, task.monthDays,
    task.recurrenceType != "ONE_SHOT" || task.targetDate > 0L, task.targetDate, task.notifyHour, task.notifyAdvance,
    task.attachmentFileName, task.isDisabled,
).withItems(items.map { it.label to it.isChecked })

/**
 * A draft without a type becomes DAYS. Its dueAt goes into targetDate only for a one-shot task,
 * while the launched effect copies it into firstDueAt for recurring ones. The pause state keeps
 * its default.
 */
private fun formOf(draft: TaskDraft): FormState {
    val type = draft.recurrenceType ?: "DAYS"
    return FormState(
        draft.title, draft.note, draft.iconKey ?: "home", type,
        if (draft.intervalDays > 0) draft.intervalDays.toString() else "7", draft.weekDays, draft.monthDays,
        type != "ONE_SHOT" || draft.dueAt > 0L, if (type == "ONE_SHOT") draft.dueAt else 0L, draft.notifyHour,
        draft.notifyAdvance, draft.attachmentFileName,
    ).withItems(draft.items.map { it.label to it.checked })
}

/**
 * Adds a task ([taskId] -1) or edits one. [icon] preselects the icon of a new task; with [shared]
 * the form starts from the view model's received draft and says so.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TaskFormScreen(
    viewModel: TaskViewModel,
    taskId: Int,
    icon: String?,
    shared: Boolean,
    onDone: () -> Unit,
) {
    val context = LocalContext.current
    val resources = LocalResources.current
    val locale = LocalLocale.current.platformLocale
    val scope = rememberCoroutineScope()
    val allTasks by viewModel.tasks.collectAsState()
    // Null until a stored task loads, and it stays null for a new one; save and the top bar title
    // choose add or edit from it.
    var task by remember { mutableStateOf<Task?>(null) }
    var draft by remember { mutableStateOf<TaskDraft?>(null) }
    // The loaded values, compared with form to spot unsaved changes; null while loading.
    var initial by remember { mutableStateOf<FormState?>(null) }
    var form by remember { mutableStateOf(FormState()) }
    var titleError by remember { mutableStateOf(false) }
    var showDelete by remember { mutableStateOf(false) }
    var showDiscard by remember { mutableStateOf(false) }
    var showHistory by remember { mutableStateOf(false) }
    var showDatePicker by remember { mutableStateOf(false) }
    // Tells the shared date picker whether its result is the first due date or the one-shot date.
    var pickFirstDue by remember { mutableStateOf(false) }
    var processingPhoto by remember { mutableStateOf(false) }
    var nextKey by remember { mutableIntStateOf(1000) }
    // Name of the file handed to the camera, held until the camera's result comes back.
    var cameraFile by remember { mutableStateOf<String?>(null) }
    // Stays 0 until a first due date is picked.
    val firstDueAt = remember { mutableLongStateOf(0L) }

    // Keyed on taskId, so it runs once per task. A shared draft is cleared from the view model as
    // soon as it is read, so it fills only one form. A stored id whose task is not found, or no
    // source at all, gives a blank form whose icon is [icon] when that names a known option, else
    // "home".
    LaunchedEffect(taskId) {
        val loaded = when {
            taskId > 0 -> viewModel.getTaskById(taskId)?.also { task = it }
                ?.let { formOf(it, viewModel.checklistDao.getForTaskOnce(it.id)) }
            shared -> viewModel.sharedDraft.value?.also { draft = it; viewModel.sharedDraft.value = null }
                ?.also { if (it.recurrenceType != "ONE_SHOT") firstDueAt.longValue = it.dueAt }?.let { formOf(it) }
            else -> null
        } ?: FormState(iconKey = icon?.takeIf { key -> taskIconOptions.any { it.key == key } } ?: "home")
        // Both get the same value, so the form starts unchanged and back leaves at once.
        form = loaded
        initial = loaded
    }
    // Until loading ends, the screen draws nothing and registers no back handler.
    val start = initial ?: return
    // This uses data-class equality: typing a title and erasing it again counts as no change, but
    // moving a checklist row counts as one.
    val leave = { if (form != start) showDiscard = true else onDone() }
    BackHandler(onBack = leave)

    fun save() {
        // A blank title marks the field as an error and keeps the form open.
        if (form.title.isBlank()) { titleError = true; return }
        val f = form
        // Only a DAYS task keeps an interval: "0" becomes 1, and "abc" or an empty field also
        // becomes 1; other types store 0.
        val interval = if (f.recurrenceType == "DAYS") f.intervalText.toIntOrNull()?.coerceAtLeast(1) ?: 1 else 0
        // Someday one-shot tasks and recurring tasks store 0 as the target date.
        val target = if (f.recurrenceType == "ONE_SHOT" && f.oneShotHasDate) f.targetDate else 0L
        // Blank rows are dropped before positions are counted, so rows "a", "", "b" save as
        // positions 0 and 1; a new task's rows carry task id 0.
        val checklist = f.items.filter { it.label.isNotBlank() }
            .mapIndexed { i, it -> ChecklistItem(taskId = task?.id ?: 0, label = it.label.trim(), isChecked = it.isChecked, position = i) }
        val existing = task
        // For a new task, the first due date is passed in here, as 0 when none was picked.
        if (existing == null) {
            viewModel.addTask(f.title.trim(), interval, f.recurrenceType, f.weekDays, f.monthDays, firstDueAt.longValue,
                f.iconKey, checklist, f.note, f.isDisabled, target, f.notifyHour, f.notifyAdvance, f.attachmentFileName)
        } else {
            // copy keeps every field the form does not edit, such as lastDoneAt and snoozedUntil
            // of the stored task.
            viewModel.updateTask(existing.copy(title = f.title.trim(), note = f.note, iconKey = f.iconKey,
                recurrenceType = f.recurrenceType, intervalDays = interval, weekDays = f.weekDays, monthDays = f.monthDays,
                targetDate = target, notifyHour = f.notifyHour, notifyAdvance = f.notifyAdvance,
                attachmentFileName = f.attachmentFileName, isDisabled = f.isDisabled), checklist)
        }
        // Leaves at once; the add or update call above is not awaited here.
        onDone()
    }

    // The copy runs on the IO dispatcher with processingPhoto set meanwhile; a null name leaves
    // the attachment as it was.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
        if (uri != null) scope.launch {
            processingPhoto = true
            val name = withContext(Dispatchers.IO) { AttachmentStorage.copyFromUri(context, uri) }
            processingPhoto = false
            if (name != null) form = form.copy(attachmentFileName = name)
        }
    }
    // The file was created before launch. On cancel or failure it is deleted so no empty file is
    // left, and cameraFile is cleared in both cases.
    val takePhoto = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val name = cameraFile
        cameraFile = null
        if (name != null) {
            if (ok) form = form.copy(attachmentFileName = name) else AttachmentStorage.delete(context, name)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(if (task == null) R.string.form_new_task else R.string.form_edit_task)) },
                navigationIcon = { IconButton(onClick = leave, content = ComposableSingletonsTaskFormScreenKt.backIcon) },
                actions = { TextButton(onClick = ::save) { Text(stringResource(R.string.btn_confirm)) } },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                ),
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Shown only when the form was filled from a received draft.
            draft?.let { d ->
                Surface(color = MaterialTheme.colorScheme.secondaryContainer, shape = MaterialTheme.shapes.medium) {
                    Column(Modifier.padding(12.dp)) {
                        Text(stringResource(R.string.form_received_banner))
                        if (d.senderOutdated) Text(stringResource(R.string.transfer_sender_outdated), style = MaterialTheme.typography.bodySmall)
                    }
                }
                // Hidden once any attachment is set.
                if (d.photoExpected && form.attachmentFileName == null) {
                    Surface(color = MaterialTheme.colorScheme.surfaceVariant, shape = MaterialTheme.shapes.medium,
                        content = ComposableSingletonsTaskFormScreenKt.photoExpectedNotice)
                }
            }
            // Any edit clears the blank-title error.
            OutlinedTextField(
                value = form.title,
                onValueChange = { form = form.copy(title = it); titleError = false },
                label = ComposableSingletonsTaskFormScreenKt.titleLabel,
                isError = titleError,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // allTasks may be null before the flow emits; orEmpty treats that as no tasks.
            IconPicker(
                selectedKey = form.iconKey,
                frequentKeys = FrequentIcons.frequent(FrequentIcons.seedFrom(allTasks.orEmpty()), taskIconOptions.map { it.key }),
                onSelect = { form = form.copy(iconKey = it) },
            )
            // Monday first, Sunday last; the numbers are the weekDays bits, with Sunday as bit 1,
            // as in recurrenceLabel.
            val weekDayOptions = listOf(R.string.day_mon to 2, R.string.day_tue to 3, R.string.day_wed to 4,
                R.string.day_thu to 5, R.string.day_fri to 6, R.string.day_sat to 7, R.string.day_sun to 1)
                .map { (res, day) -> stringResource(res) to day }
            // These are read on each recomposition, so Today and Tomorrow follow the clock across
            // midnight only when the screen redraws.
            val now = System.currentTimeMillis()
            val today = DateLogic.startOfDay(now)
            val tomorrow = DateLogic.startOfDay(DateLogic.addCalendarDays(now, 1))
            // Each toggle flips one bit with xor: picking Tuesday, bit 3, turns weekDays 0 into 8,
            // and picking it again turns it back to 0. The last-day cell of the month grid sends
            // 0, which flips bit 0.
            RecurrencePicker(
                recurrenceType = form.recurrenceType,
                onRecurrenceTypeSelected = { form = form.copy(recurrenceType = it) },
                intervalText = form.intervalText,
                onIntervalTextChange = { form = form.copy(intervalText = it) },
                weekDayOptions = weekDayOptions,
                weekDays = form.weekDays,
                onToggleWeekDay = { form = form.copy(weekDays = form.weekDays xor (1 shl it)) },
                monthDays = form.monthDays,
                onToggleMonthDay = { form = form.copy(monthDays = form.monthDays xor (1 shl it)) },
                oneShotHasDate = form.oneShotHasDate,
                targetDate = form.targetDate,
                todayMillis = today,
                tomorrowMillis = tomorrow,
                onPickToday = { form = form.copy(oneShotHasDate = true, targetDate = today) },
                onPickTomorrow = { form = form.copy(oneShotHasDate = true, targetDate = tomorrow) },
                onPickFixedDate = { showDatePicker = true },
                onPickSomeday = { form = form.copy(oneShotHasDate = false, targetDate = 0L) },
                onOpenDatePicker = { showDatePicker = true },
                preview = recurrencePreviewText(resources, locale, stringResource(R.string.rec_and), form.recurrenceType,
                    form.intervalText, weekDayOptions, form.weekDays, form.monthDays, form.oneShotHasDate, form.targetDate),
            )
            // A new recurring task may start on a chosen day instead of counting from today.
            if (task == null && form.recurrenceType != "ONE_SHOT") {
                // The read-only field stays empty until a date is picked.
                Box(Modifier.fillMaxWidth()) {
                    OutlinedTextField(
                        value = if (firstDueAt.longValue > 0L) formatDate(firstDueAt.longValue) else "",
                        onValueChange = {},
                        readOnly = true,
                        label = ComposableSingletonsTaskFormSections.dueDateLabel,
                        trailingIcon = ComposableSingletonsTaskFormSections.dateRangeIcon,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // A transparent box on top takes the taps and opens the picker in first-due
                    // mode.
                    Box(Modifier.matchParentSize().clickable { pickFirstDue = true; showDatePicker = true })
                }
            }
            // A one-shot task due today offers only the hours still to come.
            val dueToday = form.recurrenceType == "ONE_SHOT" && form.oneShotHasDate && form.targetDate == today
            // For a one-shot task due today, only hours whose start is later than now are offered:
            // at 14:20 that is 15 to 23. After 23:00 the list is empty and noSlotLeft is passed.
            val hours = (0..23).filter { !dueToday || DateLogic.atHour(now, it) > now }
            // A task without its own hour (-1) shows the global reminder hour.
            NotificationHourPicker(
                hourRange = hours,
                selectedHour = if (form.notifyHour >= 0) form.notifyHour else NotificationPreference.getHour(context),
                noSlotLeft = hours.isEmpty(),
                listState = rememberLazyListState(),
                onSelect = { form = form.copy(notifyHour = it) },
            )
            Text(stringResource(R.string.form_notify_advance_label), style = MaterialTheme.typography.labelMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // An empty notifyAdvance follows the global default and highlights the chip equal
                // to it, or no chip if the default is another value; tapping a chip stores that
                // value on the task.
                listOf("J0" to R.string.advance_short_day_of, "J1" to R.string.advance_short_day_before,
                    "J3" to R.string.advance_short_3days).forEach { (value, label) ->
                    FilterChip(
                        selected = form.notifyAdvance.ifEmpty { NotificationPreference.getAdvance(context) } == value,
                        onClick = { form = form.copy(notifyAdvance = value) },
                        label = { Text(stringResource(label)) },
                    )
                }
            }
            OutlinedTextField(
                value = form.note,
                onValueChange = { form = form.copy(note = it) },
                label = ComposableSingletonsTaskFormScreenKt.noteLabel,
                modifier = Modifier.fillMaxWidth(),
                minLines = 2,
            )
            Text(stringResource(R.string.form_checklist_label), style = MaterialTheme.typography.labelMedium)
            // Rows are matched by key, not by index, when edited or removed. Moves use the index i
            // of this pass, so moving row 2 up puts it at index 1.
            form.items.forEachIndexed { i, item ->
                ChecklistItemRow(
                    item = item,
                    requestFocus = false,
                    onFocusHandled = {},
                    onLabelChange = { label -> form = form.copy(items = form.items.map { if (it.key == item.key) it.copy(label = label) else it }) },
                    onNext = {},
                    onRemove = { form = form.copy(items = form.items.filter { it.key != item.key }) },
                    showMoveButtons = form.items.size > 1,
                    canMoveUp = i > 0,
                    canMoveDown = i < form.items.size - 1,
                    onMoveUp = { form = form.copy(items = form.items.toMutableList().apply { add(i - 1, removeAt(i)) }) },
                    onMoveDown = { form = form.copy(items = form.items.toMutableList().apply { add(i + 1, removeAt(i)) }) },
                )
            }
            // nextKey++ hands out the current key and then counts up, so each added row takes a
            // fresh key.
            TextButton(
                onClick = { form = form.copy(items = form.items + FormChecklistItem(nextKey++, "", false)) },
                content = ComposableSingletonsTaskFormScreenKt.addChecklistItemContent,
            )
            // hasCamera is remembered, so the system feature is checked once. For a photo, the
            // target file and its name are set up before launch, and the name is dropped again
            // when launchOrToast reports that the launch failed.
            AttachmentPicker(
                fileName = form.attachmentFileName,
                processing = processingPhoto,
                hasCamera = remember { context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) },
                onRemove = { form = form.copy(attachmentFileName = null) },
                onPickFromGallery = { pickImage.launchOrToast(context, PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                onTakePhoto = {
                    val file = AttachmentStorage.newCameraTargetFile(context)
                    cameraFile = file.name
                    if (!takePhoto.launchOrToast(context, AttachmentStorage.uriFor(context, file))) cameraFile = null
                },
            )
            // Shown only when editing. Pause just flips the form value, which is stored on save,
            // while duplicate acts at once and leaves through its callback.
            task?.let { t ->
                TaskFormActions(
                    isDisabled = form.isDisabled,
                    showHistory = t.recurrenceType != "ONE_SHOT",
                    onDelete = { showDelete = true },
                    onTogglePause = { form = form.copy(isDisabled = !form.isDisabled) },
                    onDuplicate = { viewModel.duplicateTask(t) { onDone() } },
                    onShowHistory = { showHistory = true },
                )
            }
            // Runs the same save as the top bar button.
            Button(onClick = ::save, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.btn_confirm)) }
        }
    }

    // The picker starts on the date being edited, or today when that date is 0; local days are
    // converted to and from the UTC midnight the picker uses.
    if (showDatePicker) {
        val state = rememberDatePickerState(
            initialSelectedDateMillis = DateLogic.utcPickerMillisForLocalDay(
                (if (pickFirstDue) firstDueAt.longValue else form.targetDate).takeIf { it > 0 } ?: System.currentTimeMillis()),
        )
        // Every exit resets pickFirstDue, so the next open edits the one-shot date unless the
        // due-date field sets the flag again.
        val close = { showDatePicker = false; pickFirstDue = false }
        DatePickerDialog(
            onDismissRequest = close,
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let {
                        // Picking a date for a one-shot task also turns Someday off.
                        val day = DateLogic.localMidnightFromUtcDatePicker(it)
                        if (pickFirstDue) firstDueAt.longValue = day else form = form.copy(oneShotHasDate = true, targetDate = day)
                    }
                    close()
                }, content = ComposableSingletonsTaskFormScreenKt.datePickerOkText)
            },
            dismissButton = { TextButton(onClick = close, content = ComposableSingletonsTaskFormScreenKt.datePickerCancelText) },
        ) { DatePicker(state = state) }
    }
    // Deletes the stored task and leaves without saving the form's edits.
    if (showDelete) {
        AlertDialog(
            onDismissRequest = { showDelete = false },
            title = ComposableSingletonsTaskFormScreenKt.deleteTitle,
            text = { Text(stringResource(R.string.form_delete_message)) },
            confirmButton = {
                TextButton(onClick = { showDelete = false; task?.let { viewModel.deleteTask(it) }; onDone() },
                    content = ComposableSingletonsTaskFormScreenKt.deleteButtonText)
            },
            dismissButton = { TextButton(onClick = { showDelete = false }, content = ComposableSingletonsTaskFormScreenKt.deleteCancelText) },
        )
    }
    // Confirm leaves without saving; dismiss returns to the form.
    if (showDiscard) {
        AlertDialog(
            onDismissRequest = { showDiscard = false },
            title = ComposableSingletonsTaskFormScreenKt.discardTitle,
            text = ComposableSingletonsTaskFormScreenKt.discardMessage,
            confirmButton = { TextButton(onClick = { showDiscard = false; onDone() }, content = ComposableSingletonsTaskFormScreenKt.discardButtonText) },
            dismissButton = { TextButton(onClick = { showDiscard = false }, content = ComposableSingletonsTaskFormScreenKt.discardCancelText) },
        )
    }
    if (showHistory) {
        // The flow is remembered so it is not rebuilt on each recomposition; rows of other tasks
        // are filtered out here.
        val history by remember { viewModel.allHistoryFlow() }.collectAsState(initial = emptyList())
        TaskHistoryDialog(history.filter { it.taskId == task?.id }, onDismiss = { showHistory = false })
    }
}
