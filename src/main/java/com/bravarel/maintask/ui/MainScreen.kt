/*
 * Main task list screen. It takes task, undo, filter and checklist state from TaskViewModel, or
 * demo data when demo mode is on. TaskListSections splits the tasks into active, someday, paused
 * and done groups, shown in one LazyColumn under banners and a filter row, with an undo snackbar
 * stack on top. Several LaunchedEffects handle scrolling: a newly added or edited task sets
 * pendingRevealId, which first clears any filter hiding it and then scrolls to the task and
 * highlights it. Separately, a flag armed while the list sits at its very top keeps it there after
 * the next data change. Notification permission and the swipe setting are re-read on every
 * ON_RESUME.
 */
package com.bravarel.maintask.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLocale
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bravarel.maintask.R
import com.bravarel.maintask.data.AppPreference
import com.bravarel.maintask.data.DemoMode
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.TaskRules
import com.bravarel.maintask.data.buildDemoChecklist
import com.bravarel.maintask.data.daysRemainingAt
import com.bravarel.maintask.data.effectiveDueAt
import com.bravarel.maintask.data.isOneShotDone
import com.bravarel.maintask.viewmodel.TaskViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Below API 33 there is no runtime POST_NOTIFICATIONS permission, so the check short-circuits to
 * true; from API 33 on, the result depends on the actual grant.
 */
private fun hasNotifPermission(context: Context): Boolean =
    Build.VERSION.SDK_INT < 33 ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
        PackageManager.PERMISSION_GRANTED

/**
 * The action and extra strings are the literal values of Settings.ACTION_APP_NOTIFICATION_SETTINGS
 * and Settings.EXTRA_APP_PACKAGE, so this opens the system notification page for this package.
 */
private fun openAppNotificationSettings(context: Context) {
    context.startActivity(
        Intent("android.settings.APP_NOTIFICATION_SETTINGS")
            .putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
    )
}

/**
 * Navigation is done through the callbacks. scrollToSomeday is a one-shot request that the screen
 * acknowledges through onScrolledToSomeday once it has scrolled, so the caller can reset it.
 */
@Composable
fun MainScreen(
    viewModel: TaskViewModel = viewModel(),
    onOpenSettings: () -> Unit = {},
    onOpenAbout: () -> Unit = {},
    onOpenCalendar: () -> Unit = {},
    onAddTask: () -> Unit = {},
    onEditTask: (Int) -> Unit = {},
    onOpenTaskAction: (Int) -> Unit = {},
    scrollToSomeday: Boolean = false,
    onScrolledToSomeday: () -> Unit = {},
) {
    // A null list means the data is still loading and shows a spinner below; an empty list shows
    // the empty state instead.
    val realTasks by viewModel.tasks.collectAsState()
    val justAddedTaskId by viewModel.justAddedTaskId.collectAsState()
    val undoItems by viewModel.undoItems.collectAsState()
    val deleteUndoItems by viewModel.deleteUndoItems.collectAsState()
    val skipUndoItems by viewModel.skipUndoItems.collectAsState()
    val justEditedTask by viewModel.justEditedTask.collectAsState()
    val selectedCategory by viewModel.selectedCategory.collectAsState()
    val todayFilter by viewModel.todayFilter.collectAsState()
    val doneTodayIds by viewModel.doneTodayIds.collectAsState()
    // These are the set of task ids that have a checklist and the checklist labels for each task;
    // both are replaced by demo data when demo mode is on.
    val realChecklistIds    by viewModel.checklistTaskIds.collectAsState()
    val realChecklistLabels by viewModel.checklistLabels.collectAsState()

    // ── Demo mode ─────────────────────────────────────────────────────────────
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Read once for the lifetime of this composition. Toggling demo mode recreates the Activity,
    // so the value is read again then.
    val isDemoMode = remember { DemoMode.isActive(context) }
    val demoTasks by viewModel.demoTasks.collectAsState()

    // Donnée affichée : démo ou réelle
    val tasks        = if (isDemoMode) demoTasks else realTasks

    // Checklist data — in demo mode, the demo checklist is used.
    val checklistTaskIds = if (isDemoMode) remember {
        // The demo checklist is built once, and only its task ids are kept, to mark cards that
        // have a checklist.
        buildDemoChecklist(context.resources).map { it.taskId }.toSet()
    } else realChecklistIds
    val checklistLabels  = if (isDemoMode) remember {
        // Builds a map from taskId to that task's labels, the same shape as the real
        // checklistLabels passed to TaskListSections.
        buildDemoChecklist(context.resources)
            .groupBy({ it.taskId }, { it.label })
    } else realChecklistLabels

    // Tasks that can still be acted on open the action screen. Disabled tasks and one-shot tasks
    // already done go straight to the editor.
    val onTaskClick: (Task) -> Unit = { t ->
        if (!t.isDisabled && !t.isOneShotDone()) onOpenTaskAction(t.id) else onEditTask(t.id)
    }
    // Each use of the edit shortcut is counted in preferences before navigating.
    val onEditShortcut: (Task) -> Unit = { t ->
        AppPreference.countEditShortcutUse(context)
        onEditTask(t.id)
    }

    // Evaluated once. Snoozing the banner hides it locally and also records the snooze through
    // AppPreference.
    var showBackupReminder by remember { mutableStateOf(AppPreference.shouldShowBackupReminder(context)) }
    val lazyListState = rememberLazyListState()
    // pendingRevealId holds a task id waiting to be scrolled into view; it is cleared only after
    // the scroll succeeds.
    var pendingRevealId by remember { mutableStateOf<Int?>(null) }
    var highlightedTaskId by remember { mutableStateOf<Int?>(null) }
    // highlightRun only serves as an effect key. Incrementing it restarts the 2.5 s timer even
    // when the same task is highlighted twice in a row.
    var highlightRun by remember { mutableIntStateOf(0) }
    var addedMessage by remember { mutableStateOf<String?>(null) }
    val locale = LocalLocale.current.platformLocale
    val resources = LocalResources.current

    // Mise en évidence d'une tâche (dure 2,5 s)
    LaunchedEffect(highlightRun) {
        // If highlightRun goes from 1 to 2 one second into the delay, the old coroutine is
        // cancelled and the highlight lasts another full 2.5 s.
        if (highlightRun > 0) { delay(2500L); highlightedTaskId = null }
    }

    // Message d'ajout (dure 3,5 s)
    LaunchedEffect(addedMessage) {
        // A new message cancels the pending delay and restarts the 3.5 s timer; setting it back to
        // null runs the effect again with nothing to do.
        if (addedMessage != null) { delay(3500L); addedMessage = null }
    }

    // Recomputed only when the tasks instance changes. The icon option keys are given as the
    // candidate categories.
    val categoryFilterUsed = remember(tasks) {
        CategoryFilterRules.usedCategories(tasks ?: emptyList(), taskIconOptions.map { it.key })
    }
    // Whether the category filter row is shown also depends only on the task list.
    val showCategoryFilter = remember(tasks) { CategoryFilterRules.shouldShow(tasks ?: emptyList()) }
    // Read on every recomposition. The same instant is used for the due-today count, the sections
    // and the next-task label.
    val now = System.currentTimeMillis()
    val dueTodayCount = (tasks ?: emptyList()).count { TaskRules.isDueToday(it, now) }
    // The Today chip stays visible while the filter is on, even when nothing is due, so the user
    // can still turn it off.
    val todayHasSomething = dueTodayCount > 0 || todayFilter

    // La catégorie sélectionnée est remise à null si elle n'est plus proposée.
    LaunchedEffect(categoryFilterUsed) {
        // Keyed on categoryFilterUsed. showCategoryFilter comes from the same composition, so both
        // reflect the same task list.
        val category = selectedCategory
        if (category != null && (!showCategoryFilter || category !in categoryFilterUsed))
            viewModel.setCategoryFilter(null)
    }

    // Saveable, so an open snooze dialog survives configuration changes. If the task disappears,
    // snoozeTask becomes null and the dialog closes.
    var editTaskId  by rememberSaveable { mutableStateOf<Int?>(null) }
    val snoozeTask  = editTaskId?.let { id -> tasks?.firstOrNull { it.id == id } }
    // Set by armScrollToTop and consumed once by the LaunchedEffect(tasks) below.
    var scrollToTopOnDataChange by remember { mutableStateOf(false) }
    // ── Recherche textuelle globale ────────────────────────────────────────────
    var showSearch  by rememberSaveable { mutableStateOf(false) }
    var scanOpen    by rememberSaveable { mutableStateOf(false) }
    // The scanner state is remembered even while the sheet is closed; the sheet is composed only
    // while scanOpen is true.
    val qrScanner = rememberQrScanner(viewModel)
    if (scanOpen) ScanQrSheet(qrScanner) { scanOpen = false }
    var searchQuery by rememberSaveable { mutableStateOf("") }
    val searchFocusRequester = remember { FocusRequester() }
    val keyboardController   = LocalSoftwareKeyboardController.current
    val clearSearch: () -> Unit = { searchQuery = "" }

    // Si une tâche ajoutée doit être mise en évidence, l'effet de scroll ci-dessous
    // est suspendu (pendingRevealId != null) pour que scrollToItem(0) ne court-circuite
    // pas l'animateScrollToItem(idx) de l'effet de mise en évidence.
    var isFirstEffect by remember { mutableStateOf(true) }
    // The first run is skipped, so the initial composition, including a query restored by
    // rememberSaveable, does not jump to the top. Later, emptying the query scrolls back to item
    // 0.
    LaunchedEffect(searchQuery) {
        if (isFirstEffect) { isFirstEffect = false; return@LaunchedEffect }
        if (searchQuery.isEmpty() && pendingRevealId == null) lazyListState.scrollToItem(0)
    }

    // Back closes the search field and clears the query, which triggers the scroll-to-top effect
    // above.
    BackHandler(enabled = showSearch) {
        showSearch = false
        clearSearch()
    }

    // Runs each time search opens: focuses the field and shows the keyboard. Closing search does
    // nothing here.
    LaunchedEffect(showSearch) {
        if (!showSearch) return@LaunchedEffect
        searchFocusRequester.requestFocus()
        keyboardController?.show()
    }

    // Runs on each data change. The flag is reset right after the scroll, so one arming causes
    // only one jump.
    LaunchedEffect(tasks) {
        if (scrollToTopOnDataChange) {
            lazyListState.scrollToItem(0)
            scrollToTopOnDataChange = false
        }
    }

    // Si la liste est tout en haut, elle y reste après la prochaine mise à jour des données.
    val armScrollToTop: () -> Unit = {
        if (lazyListState.firstVisibleItemIndex == 0 && lazyListState.firstVisibleItemScrollOffset == 0)
            scrollToTopOnDataChange = true
    }
    // The scroll-to-top flag is armed before marking done, so a list viewed from the top stays
    // there when the task moves section.
    val onMarkDone: (Task) -> Unit = { task ->
        armScrollToTop()
        viewModel.markDoneWithUndo(task)
    }

    // This is a separate preferences file holding only the notif_requested flag used by the two
    // request paths below.
    val reqPrefs = remember { context.getSharedPreferences("maintask_prefs", Context.MODE_PRIVATE) }

    // Permission de notification et balayage revérifiés à chaque retour dans l'app.
    var hasPermission by remember { mutableStateOf(hasNotifPermission(context)) }
    // Whether swipe actions are enabled on the cards, refreshed on resume together with the
    // permission.
    var isEnabled     by remember { mutableStateOf(AppPreference.isSwipeEnabled(context)) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner re-registers the observer and the old one is
    // removed in onDispose.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                hasPermission = hasNotifPermission(context)
                isEnabled     = AppPreference.isSwipeEnabled(context)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Launched by the add button. Task creation continues whatever the user answered; only the
    // permission state records the result.
    val notifRequestLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        hasPermission = granted
        onAddTask()
    }
    // Launched from the banner; it only updates the permission state.
    val bannerRequestLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        hasPermission = granted
    }
    // Première fois : demande système ; ensuite : réglages de notification de l'app.
    val requestNotif: () -> Unit = {
        if (!reqPrefs.getBoolean("notif_requested", false)) {
            // The flag is written before launching, so the next tap on the banner opens the app's
            // notification settings instead.
            reqPrefs.edit().putBoolean("notif_requested", true).apply()
            bannerRequestLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            openAppNotificationSettings(context)
        }
    }

    // Without permission, the add button sets notif_requested and asks for POST_NOTIFICATIONS
    // first; onAddTask then runs from the launcher callback.
    Scaffold(
        topBar = {
            MainTopBar(
                showSearch,
                searchQuery,
                { searchQuery = it },
                searchFocusRequester,
                { showSearch = true },
                { showSearch = false; clearSearch() },
                clearSearch,
                onOpenCalendar,
                onOpenSettings,
                onOpenAbout,
                { scanOpen = true },
                {
                    // The persisted flag is read here rather than isDemoMode, then flipped. The
                    // demo data is reset and the Activity recreated, so every remembered value is
                    // rebuilt in the new mode.
                    val wasDemoMode = DemoMode.isActive(context)
                    DemoMode.setActive(context, !wasDemoMode)
                    viewModel.resetDemo()
                    Toast.makeText(context, if (!wasDemoMode) "Demo mode ON" else "Demo mode OFF", Toast.LENGTH_SHORT).show()
                    (context as? Activity)?.recreate()
                },
                {
                    Toast.makeText(context, "Forcing someday digest…", Toast.LENGTH_SHORT).show()
                    // Runs in the composition's coroutine scope, so it is cancelled if this screen
                    // leaves the composition.
                    coroutineScope.launch { forceSomedayDigest(context) }
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { if (hasPermission) onAddTask() else { reqPrefs.edit().putBoolean("notif_requested", true).apply(); notifRequestLauncher.launch(Manifest.permission.POST_NOTIFICATIONS) } },
                modifier = Modifier.border(
                    width = 1.5.dp,
                    color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.55f),
                    shape = RoundedCornerShape(16.dp)
                ),
                elevation = FloatingActionButtonDefaults.elevation(defaultElevation = 10.dp, pressedElevation = 12.dp),
            ) { Icon(Icons.Default.Add, stringResource(R.string.title_new_task)) }
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
        Column(modifier = Modifier.fillMaxSize()) {

            // Both banners appear only when tasks exist, not while loading or when the list is
            // empty.
            if (!hasPermission && !tasks.isNullOrEmpty())
                NotifPermissionBanner(requestNotif)
            if (showBackupReminder && !tasks.isNullOrEmpty())
                BackupReminderBanner(
                    onOpenSettings,
                    {
                        // Persists the snooze, then hides the banner for this composition.
                        AppPreference.snoozeBackupBanner(context)
                        showBackupReminder = false
                    }
                )

            // Shown when either part is useful. An empty category list hides the category chips,
            // and a null count hides the Today chip.
            if (showCategoryFilter || todayHasSomething)
                CategoryFilterRow(
                    if (showCategoryFilter) categoryFilterUsed else emptyList(),
                    selectedCategory,
                    { viewModel.setCategoryFilter(it) },
                    if (todayHasSomething) dueTodayCount else null,
                    todayFilter,
                    { viewModel.setTodayFilter(!todayFilter) }
                )

            // weight(1f) gives the list all the height left after the banners and filter row.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                when {
                    // tasks == null is the loading state. After this branch the smart cast makes
                    // tasks non-null.
                    tasks == null -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                    tasks.isEmpty() -> EmptyTaskList()
                    else -> {
                        // TaskListSections applies the Today filter, category, search query and
                        // checklist labels. The list below draws active, someday, paused and done
                        // in that order.
                        val sections = TaskListSections.of(tasks, todayFilter, selectedCategory, searchQuery, now, checklistLabels)
                        val all     = sections.all
                        val active  = sections.active
                        val someday = sections.someday
                        val paused  = sections.paused
                        val done    = sections.done

                        // Keyed on tasks as well, so it runs again once the new task appears in
                        // the list. A one-shot with no target date is labelled as someday;
                        // otherwise its effective due day is shown. Clearing the view-model id
                        // makes this fire once per added task.
                        LaunchedEffect(justAddedTaskId, tasks) {
                            val id = justAddedTaskId ?: return@LaunchedEffect
                            val added = tasks.firstOrNull { it.id == id } ?: return@LaunchedEffect
                            addedMessage = resources.getString(
                                R.string.task_added_for,
                                if (added.recurrenceType == "ONE_SHOT" && added.targetDate == 0L) resources.getString(R.string.form_oneshot_someday)
                                else formatShortDay(added.effectiveDueAt, locale, System.currentTimeMillis())
                            )
                            pendingRevealId = id
                            viewModel.clearJustAddedTaskId()
                        }

                        // Waits until the edited task is present in the list. Only then is it
                        // handed to the reveal effect and cleared.
                        LaunchedEffect(justEditedTask, tasks) {
                            val edited = justEditedTask ?: return@LaunchedEffect
                            if (tasks.any { it.id == edited.id }) {
                                pendingRevealId = edited.id
                                viewModel.clearJustEditedTask()
                            }
                        }

                        // If a filter hides the task, the filters are cleared and the effect
                        // returns. The new `all` changes the key, the effect runs again, and this
                        // time it scrolls. With the Today filter on and a task due next week, for
                        // example, the first run turns the filter off and the second run scrolls.
                        LaunchedEffect(pendingRevealId, all) {
                            val id = pendingRevealId ?: return@LaunchedEffect
                            if (all.none { it.id == id }) {
                                // Tâche masquée par un filtre : les filtres sont levés d'abord.
                                if (selectedCategory != null) viewModel.setCategoryFilter(null)
                                if (todayFilter) viewModel.setTodayFilter(false)
                                if (searchQuery.isNotEmpty()) { searchQuery = ""; showSearch = false }
                                return@LaunchedEffect
                            }
                            // The task's index in `all` is used as the scroll target;
                            // coerceAtLeast(0) keeps the index non-negative.
                            lazyListState.animateScrollToItem(all.indexOfFirst { it.id == id }.coerceAtLeast(0))
                            highlightedTaskId = id
                            highlightRun++
                            pendingRevealId = null
                        }

                        // Keyed only on the request flag. active.size is the index just after the
                        // active cards, where the someday header starts.
                        LaunchedEffect(scrollToSomeday) {
                            if (scrollToSomeday && someday.isNotEmpty()) {
                                lazyListState.animateScrollToItem(active.size)
                                onScrolledToSomeday()
                            }
                        }

                        // A bottom padding of 88.dp keeps the last card clear of the FAB; the
                        // snackbar stack uses the same offset.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = lazyListState,
                            contentPadding = PaddingValues(top = 8.dp, bottom = 88.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            // With the Today filter on, no search and nothing left, a
                            // done-for-today card is shown with the next upcoming task.
                            if (all.isEmpty() && todayFilter && searchQuery.isBlank()) {
                                item {
                                    // Prochaine tâche à venir, la plus proche en date.
                                    val next = tasks
                                        .filter {
                                            // Skips disabled tasks, completed one-shots and
                                            // one-shots without a target date (someday), since
                                            // those have no meaningful due date.
                                            !it.isDisabled && !it.isOneShotDone() &&
                                                (it.recurrenceType != "ONE_SHOT" || it.targetDate != 0L)
                                        }
                                        .minByOrNull { it.effectiveDueAt }
                                    val nextLabel = next?.let { task ->
                                        val day = if (task.daysRemainingAt(now) == 1)
                                            stringResource(R.string.today_next_tomorrow)
                                        else
                                            formatShortDay(task.effectiveDueAt, locale, now)
                                        stringResource(R.string.today_next_task, task.title, day)
                                    }
                                    // The card's action turns the Today filter off.
                                    TodayAllDone(nextLabel) { viewModel.setTodayFilter(false) }
                                }
                            } else if (all.isEmpty()) {
                                // Otherwise the filters or the search simply matched nothing.
                                item { NoMatchingTasks() }
                            }

                            // Keys are task ids, so items keep their state across reorders. Only
                            // active cards get the snooze action and the done-today marker.
                            items(active, key = { it.id }) { task ->
                                TaskCard(
                                    task = task,
                                    hasChecklist = task.id in checklistTaskIds,
                                    onClick = { onTaskClick(task) },
                                    onDone = { onMarkDone(task) },
                                    onSnooze = { editTaskId = task.id },
                                    onEdit = { onEditShortcut(task) },
                                    swipeEnabled = isEnabled,
                                    doneToday = task.id in doneTodayIds,
                                    highlighted = highlightedTaskId == task.id,
                                )
                            }

                            if (someday.isNotEmpty()) {
                                item { SectionHeader(stringResource(R.string.section_someday)) }
                                // Someday cards have no snooze, since they have no date to
                                // postpone.
                                items(someday, key = { it.id }) { task ->
                                    TaskCard(
                                        task = task,
                                        hasChecklist = task.id in checklistTaskIds,
                                        onClick = { onTaskClick(task) },
                                        onDone = { onMarkDone(task) },
                                        onEdit = { onEditShortcut(task) },
                                        swipeEnabled = isEnabled,
                                        highlighted = highlightedTaskId == task.id,
                                    )
                                }
                            }

                            if (paused.isNotEmpty()) {
                                item { SectionHeader(stringResource(R.string.section_paused)) }
                                // Paused cards always open the editor on click and have no edit
                                // shortcut.
                                items(paused, key = { it.id }) { task ->
                                    TaskCard(
                                        task = task,
                                        hasChecklist = task.id in checklistTaskIds,
                                        onClick = { onEditTask(task.id) },
                                        onDone = { onMarkDone(task) },
                                        swipeEnabled = isEnabled,
                                        highlighted = highlightedTaskId == task.id,
                                    )
                                }
                            }

                            if (done.isNotEmpty()) {
                                item { SectionHeader(stringResource(R.string.section_done)) }
                                // Done cards offer delete with undo instead of mark done.
                                items(done, key = { it.id }) { task ->
                                    TaskCard(
                                        task = task,
                                        hasChecklist = task.id in checklistTaskIds,
                                        onClick = { onEditTask(task.id) },
                                        onDelete = { viewModel.deleteWithUndo(task) },
                                        swipeEnabled = isEnabled,
                                        highlighted = highlightedTaskId == task.id,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // Shown while any undo is pending or an added message is up. Every undo action arms
        // scroll-to-top before restoring.
        if (undoItems.isNotEmpty() || deleteUndoItems.isNotEmpty() || skipUndoItems.isNotEmpty() || addedMessage != null)
            UndoSnackbarStack(
                undoItems,
                { armScrollToTop(); viewModel.performUndo(it) },
                { viewModel.dismissUndo(it) },
                deleteUndoItems,
                { armScrollToTop(); viewModel.performDeleteUndo(it) },
                { viewModel.dismissDeleteUndo(it) },
                skipUndoItems,
                { armScrollToTop(); viewModel.performSkipUndo(it) },
                { viewModel.dismissSkipUndo(it) },
                addedMessage,
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(bottom = 88.dp),
            )
        } // Box
    }

    // The dialog is composed outside the Scaffold whenever snoozeTask resolves. The earliest
    // allowed date comes from TaskRules.
    snoozeTask?.let { task ->
        val minSnooze = TaskRules.minSnoozeDate(task, System.currentTimeMillis())
        // Skipping also arms scroll-to-top and closes the dialog by clearing editTaskId.
        val skipChoice = rememberSkipChoice(task) {
            armScrollToTop()
            viewModel.skipWithUndo(task)
            editTaskId = null
        }
        SnoozeDialog(
            minSnooze,
            skipChoice,
            { days ->
                armScrollToTop()
                // Snooze by a number of days.
                viewModel.snooze(task, days)
                editTaskId = null
            },
            { until ->
                armScrollToTop()
                // Snooze until a chosen date. Like every other action, it closes the dialog by
                // clearing editTaskId.
                viewModel.snoozeUntil(task, until)
                editTaskId = null
            },
            { editTaskId = null },
        )
    }
}
