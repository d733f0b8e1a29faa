/*
 * Holds the task list from Room, the demo tasks, the list filters and one-off UI signals as
 * StateFlows that the screens collect, and runs each user action as a coroutine on viewModelScope.
 * Most writes go through TaskActions or a DAO, then reschedule notifications where a task changes
 * and refresh the home-screen widget through doUpdateWidget. Done, skip and delete each append a
 * record to their own undo list. The perform methods drop that record and revert, and the dismiss
 * methods only drop it. On creation it purges old finished one-shot tasks and then runs
 * OrphanCleanup, off the main thread. A backup import waits in pendingImport, which confirmImport
 * and discardImport clear before they act.
 */
package com.bravarel.maintask.viewmodel

import android.app.Application
import android.net.Uri
import android.widget.Toast
import androidx.glance.appwidget.updateAll
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bravarel.maintask.R
import com.bravarel.maintask.backup.BackupManager
import com.bravarel.maintask.backup.ImportPreview
import com.bravarel.maintask.data.AppPreference
import com.bravarel.maintask.data.AttachmentStorage
import com.bravarel.maintask.data.ChecklistItem
import com.bravarel.maintask.data.DateLogic
import com.bravarel.maintask.data.SkipResult
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.TaskActions
import com.bravarel.maintask.data.TaskDatabase
import com.bravarel.maintask.data.TaskDraft
import com.bravarel.maintask.data.TaskHistory
import com.bravarel.maintask.data.TaskTransfer
import com.bravarel.maintask.data.buildDemoChecklist
import com.bravarel.maintask.data.buildDemoTasks
import com.bravarel.maintask.data.isOneShotDone
import com.bravarel.maintask.notification.NotificationPreference
import com.bravarel.maintask.notification.NotificationScheduler
import com.bravarel.maintask.ui.theme.AppTheme
import com.bravarel.maintask.ui.theme.ThemePreference
import com.bravarel.maintask.widget.MaintaskWidget
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The view model that every screen of MainActivity shares. */
class TaskViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One database instance backs the three DAOs below and TaskActions; doImportBackup clears all
     * of its tables at once.
     */
    internal val db = TaskDatabase.getInstance(application)
    internal val repository = db.taskDao()
    internal val historyDao = db.taskHistoryDao()
    internal val checklistDao = db.checklistItemDao()
    /**
     * Its calls report whether they changed anything: markDone and skip return null and the snooze
     * calls return false when nothing was done, and the callers below then record no undo and
     * leave the widget alone.
     */
    private val actions = TaskActions(application, db)

    /** Null until the first read, which shows the loading state. */
    val tasks: StateFlow<List<Task>?> = repository.getAllTasks().stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /**
     * Built from string resources when the view model is created and again by resetDemo;
     * getTaskById looks here for negative ids instead of asking the DAO.
     */
    val demoTasks = MutableStateFlow<List<Task>?>(buildDemoTasks(application.resources))
    /**
     * The start-of-day cutoff is computed when the flow block first runs, which with Eagerly
     * sharing is when the view model is created; that same value is passed on for the whole life
     * of the flow.
     */
    val doneTodayIds: StateFlow<Set<Int>> =
        TaskIdSetFlow(flow { emitTaskIdsDoneSince(this, DateLogic.startOfDay(System.currentTimeMillis())) })
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())
    /**
     * Ids from getTaskIdsWithItems turned into a set; empty until the first query result arrives.
     */
    val checklistTaskIds: StateFlow<Set<Int>> =
        toTaskIdSet(checklistDao.getTaskIdsWithItems()).stateIn(viewModelScope, SharingStarted.Eagerly, emptySet())
    /**
     * Checklist labels grouped by task id, from every stored item; this is the shape
     * TaskListSections.of takes to match a search against labels, as ListRulesTest shows with
     * "filter" finding "Air filter".
     */
    val checklistLabels: StateFlow<Map<Int, List<String>>> =
        LabelsByTaskFlow(checklistDao.getAllFlow()).stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    val selectedCategory = MutableStateFlow<String?>(null)
    val todayFilter = MutableStateFlow(false)
    /**
     * Mutable and internal, read from outside as justAddedTaskId; nothing in this class sets it
     * except clearJustAddedTaskId, which resets it to null.
     */
    internal val _justAddedTaskId = MutableStateFlow<Int?>(null)
    val justAddedTaskId: StateFlow<Int?> = _justAddedTaskId
    /**
     * Set by updateTask only after the row, checklist, notifications and widget refresh have been
     * issued; cleared by clearJustEditedTask.
     */
    val justEditedTask = MutableStateFlow<Task?>(null)

    /**
     * These are lists rather than single values, so several undo records can wait at once; each
     * dismiss removes one equal record with list minus.
     */
    val undoItems = MutableStateFlow<List<UndoItem>>(emptyList())
    val deleteUndoItems = MutableStateFlow<List<UndoItem>>(emptyList())
    val skipUndoItems = MutableStateFlow<List<SkipResult>>(emptyList())
    /** Checklists of deleted tasks, kept for their undo. */
    private val deletedChecklists = mutableMapOf<Int, List<ChecklistItem>>()

    /** A shared or received draft waiting for the form. */
    val sharedDraft = MutableStateFlow<TaskDraft?>(null)
    /** The app version of a transfer code too new to read, for the update dialog. */
    val transferTooNew = MutableStateFlow<String?>(null)
    /**
     * Internal, so code outside this class can stage a preview here; confirmImport and
     * discardImport reset it to null.
     */
    internal val _pendingImport = MutableStateFlow<ImportPreview?>(null)
    val pendingImport: StateFlow<ImportPreview?> = _pendingImport

    /**
     * Both steps run in order in one IO coroutine, so OrphanCleanup starts only after the purge
     * has finished deleting.
     */
    init {
        viewModelScope.launch(Dispatchers.IO) {
            purgeDoneOneShots()
            OrphanCleanup(this@TaskViewModel).run()
        }
    }

    /** Deletes one-shot tasks done more than the retention days ago (0 keeps them). */
    private suspend fun purgeDoneOneShots() {
        // Example: with 30 retention days, a one-shot done 30 calendar days before now is deleted,
        // and one done 29 days before is kept.
        val days = AppPreference.getRetentionDays(getApplication())
        // A negative value also turns the purge off.
        if (days <= 0) return
        val now = System.currentTimeMillis()
        // Reads a one-time snapshot of all tasks rather than the tasks StateFlow, whose first
        // value is null.
        repository.getAllTasksOnce()
            .filter { it.isOneShotDone() && DateLogic.calendarDaysBetween(it.lastDoneAt, now) >= days }
            .forEach { actions.deleteTask(it) }
    }

    fun setCategoryFilter(category: String?) { selectedCategory.value = category }
    fun setTodayFilter(on: Boolean) { todayFilter.value = on }
    fun clearJustAddedTaskId() { _justAddedTaskId.value = null }
    fun clearJustEditedTask() { justEditedTask.value = null }

    /**
     * Negative ids are demo tasks, so their checklist comes from the demo builder, filtered to
     * that id, as a single fixed emission. Real tasks get TaskChecklistFlow over the flow of all
     * checklist items.
     */
    fun checklistFlow(taskId: Int): Flow<List<ChecklistItem>> =
        if (taskId < 0) flowOf(buildDemoChecklist(getApplication<Application>().resources).filter { it.taskId == taskId })
        else TaskChecklistFlow(taskId).asFlow(checklistDao.getAllFlow())

    fun allHistoryFlow(): Flow<List<TaskHistory>> = historyDao.getAllFlow()

    /** Demo tasks have negative ids. */
    suspend fun getTaskById(id: Int): Task? =
        if (id < 0) demoTasks.value?.firstOrNull { it.id == id } else repository.getById(id)

    /**
     * Replaces the demo list with a fresh build, which drops any changes made to the current one.
     */
    fun resetDemo() { demoTasks.value = buildDemoTasks(getApplication<Application>().resources) }

    /**
     * Launched so callers never wait for the redraw; runCatching swallows any failure of
     * updateAll, so a widget problem does not crash the action that asked for it.
     */
    internal fun doUpdateWidget() {
        viewModelScope.launch { runCatching { MaintaskWidget().updateAll(getApplication()) } }
    }

    internal fun duplicatedAttachmentCopy(fileName: String): String? = DuplicateAttachment(this, fileName).run()

    // ── Done, skip, snooze and delete, each with its undo ───────────────────────

    fun markDoneWithUndo(task: Task) {
        viewModelScope.launch {
            val result = actions.markDone(task.id) ?: return@launch
            // The record keeps the task as it was before the done (result.before), its earlier
            // lastDoneAt and the checklist item ids that markDone reported, all of which
            // undoMarkDone passes back.
            undoItems.update { it + UndoItem(result.before, result.before.lastDoneAt, result.checkedItemIds) }
            doUpdateWidget()
        }
    }

    fun undoMarkDone(item: UndoItem) {
        viewModelScope.launch {
            // Restores lastDoneAt and snoozedUntil from the snapshot taken before the done, along
            // with the recorded checklist ids.
            actions.undoMarkDone(item.task.id, item.previousLastDoneAt, item.task.snoozedUntil, item.checkedItemIds)
            doUpdateWidget()
        }
    }

    /**
     * The record is removed at once so the undo offer disappears, while the database write runs
     * later in its own coroutine.
     */
    fun performUndo(item: UndoItem) { dismissUndo(item); undoMarkDone(item) }
    fun dismissUndo(item: UndoItem) = undoItems.update { it - item }

    fun skipWithUndo(task: Task) {
        viewModelScope.launch {
            // The SkipResult serves as its own undo record; null means nothing was skipped.
            val result = actions.skip(task.id) ?: return@launch
            skipUndoItems.update { it + result }
            doUpdateWidget()
        }
    }

    fun performSkipUndo(item: SkipResult) {
        dismissSkipUndo(item)
        viewModelScope.launch {
            // Reverts to the lastDoneAt and snoozedUntil the task had before the skip.
            actions.undoSkip(item.before.id, item.before.lastDoneAt, item.before.snoozedUntil, item.checkedItemIds)
            doUpdateWidget()
        }
    }

    fun dismissSkipUndo(item: SkipResult) = skipUndoItems.update { it - item }

    fun snooze(task: Task, days: Int) {
        // The widget is refreshed only when the snooze reports a change.
        viewModelScope.launch { if (actions.snooze(task.id, days)) doUpdateWidget() }
    }

    fun snoozeUntil(task: Task, dateMillis: Long) {
        // dateMillis is passed on as given; the same widget rule as snooze applies.
        viewModelScope.launch { if (actions.snoozeUntil(task.id, dateMillis)) doUpdateWidget() }
    }

    fun deleteWithUndo(task: Task) {
        viewModelScope.launch {
            // The checklist is read before the delete so the undo can reinsert it; it waits in
            // deletedChecklists under the task id.
            deletedChecklists[task.id] = checklistDao.getForTaskOnce(task.id)
            // Unlike deleteTask below, this path makes no AttachmentStorage.delete call.
            actions.deleteTask(task)
            // The whole deleted Task is kept in the record, so restoreTask can reinsert it under
            // the same id.
            deleteUndoItems.update { it + UndoItem(task, task.lastDoneAt) }
            doUpdateWidget()
        }
    }

    /**
     * Drops the record first, then restores the task in a new coroutine.
     */
    fun performDeleteUndo(item: UndoItem) { dismissDeleteUndo(item); restoreTask(item.task) }
    fun dismissDeleteUndo(item: UndoItem) = deleteUndoItems.update { it - item }

    /** Puts a deleted task back under its id, with its checklist. */
    fun restoreTask(task: Task) {
        viewModelScope.launch {
            repository.insert(task)
            // remove takes the saved checklist out of the map, so a second restore of the same id
            // finds none; an empty list is skipped rather than passed to insertAll.
            deletedChecklists.remove(task.id)?.takeIf { it.isNotEmpty() }?.let { checklistDao.insertAll(it) }
            // Notifications are scheduled again for the restored task.
            NotificationScheduler.scheduleForTask(getApplication(), task)
            doUpdateWidget()
        }
    }

    // ── Form: add, update, delete, duplicate ────────────────────────────────────

    fun addTask(
        title: String, intervalDays: Int, recurrenceType: String, weekDays: Int, monthDays: Int, firstDueAt: Long,
        iconKey: String, checklist: List<ChecklistItem>, note: String, isDisabled: Boolean, targetDate: Long,
        notifyHour: Int, notifyAdvance: String, attachmentFileName: String?,
    ) {
        viewModelScope.launch {
            // AddTaskJob receives every form field unchanged, along with this view model.
            AddTaskJob(this@TaskViewModel, title, intervalDays, recurrenceType, weekDays, monthDays, firstDueAt, iconKey,
                checklist, note, isDisabled, targetDate, notifyHour, notifyAdvance, attachmentFileName).run()
        }
    }

    fun updateTask(task: Task, checklist: List<ChecklistItem>) {
        viewModelScope.launch {
            // The order is the task row first, then its whole checklist replaced by the form's
            // list, then notifications from the updated task, then the widget, and justEditedTask
            // last.
            repository.update(task)
            checklistDao.replaceForTask(task.id, checklist)
            NotificationScheduler.scheduleForTask(getApplication(), task)
            doUpdateWidget()
            justEditedTask.value = task
        }
    }

    fun deleteTask(task: Task) {
        viewModelScope.launch {
            // There is no undo here: after the row is gone, the attachment file is deleted too.
            actions.deleteTask(task)
            AttachmentStorage.delete(getApplication(), task.attachmentFileName)
            doUpdateWidget()
        }
    }

    fun duplicateTask(task: Task, onCreated: (Int) -> Unit) {
        // The callback is handed to duplicateTaskFlow, which decides when to call it.
        viewModelScope.launch { duplicateTaskFlow(task, onCreated) }
    }

    fun addChecklistItems(taskId: Int, lines: List<String>) {
        // Labels are trimmed and blank lines are dropped; when none are left, nothing is launched.
        val labels = lines.map { it.trim() }.filter { it.isNotEmpty() }
        if (labels.isEmpty()) return
        viewModelScope.launch {
            // New items go after the current last position: with a maximum of 2, three labels get
            // positions 3, 4 and 5.
            val start = checklistDao.maxPosition(taskId) + 1
            checklistDao.insertAll(labels.mapIndexed { i, label -> ChecklistItem(taskId = taskId, label = label, position = start + i) })
        }
    }

    fun setChecklistItemChecked(item: ChecklistItem, checked: Boolean) {
        // Writes only the checked flag of the item with this id.
        viewModelScope.launch { checklistDao.setChecked(item.id, checked) }
    }

    // ── Received tasks: QR codes and shares ─────────────────────────────────────

    /** Opens the form with a decoded transfer code, or the update dialog for a newer code. */
    fun openTransfer(result: TaskTransfer.Result, attachmentFileName: String? = null): Boolean = when (result) {
        is TaskTransfer.Result.Ok -> { sharedDraft.value = result.draft.copy(attachmentFileName = attachmentFileName); true }
        is TaskTransfer.Result.TooNew -> { transferTooNew.value = result.appVersion; true }
        // Only Invalid returns false. Ok and TooNew both count as handled, so scanQrImage shows
        // its not-found toast only for Invalid or when no code was read.
        TaskTransfer.Result.Invalid -> false
    }

    /** Reads the task code of an image; [file] is a camera shot deleted afterwards. */
    fun scanQrImage(uri: Uri, file: File? = null) {
        viewModelScope.launch {
            // Reading the image runs on IO; a null read means no code was found.
            val read = withContext(Dispatchers.IO) { readTransferQr(uri) }
            val result = read?.let { TaskTransfer.decode(it.text) }
            // A photo is extracted only for an Ok result, again on IO.
            val photo = if (result is TaskTransfer.Result.Ok) withContext(Dispatchers.IO) { extractTransferPhoto(read, result) } else null
            // The camera shot is deleted after both reads, whatever the outcome.
            file?.delete()
            // openTransfer is reached only for a decoded result; a null result short-circuits
            // straight to the toast.
            if (result == null || !openTransfer(result, photo)) {
                Toast.makeText(getApplication(), R.string.scan_not_found, Toast.LENGTH_LONG).show()
            }
        }
    }

    // ── Backup ───────────────────────────────────────────────────────────────────

    fun exportBackup(uri: Uri, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // The export runs on IO. Only a successful one records the backup as done, and
            // onResult then runs back in viewModelScope.
            val ok = withContext(Dispatchers.IO) { exportBackupOk(getApplication(), uri) }
            if (ok) AppPreference.setBackupDone(getApplication())
            onResult(ok)
        }
    }

    fun startImport(uri: Uri, onError: (Throwable) -> Unit) {
        viewModelScope.launch { prepareImport(uri, onError) }
    }

    fun confirmImport(preview: ImportPreview, onResult: (Result<AppTheme>) -> Unit) {
        // Cleared before the import starts, so the preview stops showing at once.
        _pendingImport.value = null
        viewModelScope.launch { importBackupFlow(preview, onResult) }
    }

    fun discardImport(preview: ImportPreview) {
        _pendingImport.value = null
        // DiscardImport runs synchronously on the calling thread.
        DiscardImport(preview).run()
    }

    /** Replaces every task, history row, checklist, photo and setting with those of [archive]. */
    internal suspend fun doImportBackup(archive: File): AppTheme {
        val app = getApplication<Application>()
        // The whole JSON is read and parsed before anything is changed, so a refused backup throws
        // while the current data is still intact.
        val data = BackupManager.importFromJson(BackupManager.readImportJson(archive))
        // Only attachment names that tasks in the backup refer to are extracted into the
        // attachment folder, and this happens before the tables are cleared.
        BackupManager.extractAttachments(archive, data.tasks.mapNotNull { it.attachmentFileName }.toSet(), AttachmentStorage.dir(app))
        // From here on the old data is gone: the tables are wiped, then tasks, history and
        // checklist items are inserted as the backup holds them.
        db.clearAllTables()
        data.tasks.forEach { repository.insert(it) }
        historyDao.insertAll(data.history)
        checklistDao.insertAll(data.checklist)
        val current = ThemePreference.get(app)
        // With no settings, the current theme is kept. A theme name that matches no AppTheme entry
        // also falls back, because the let then yields null and the elvis takes current.theme.
        val theme = data.settings?.let { s ->
            NotificationPreference.setHour(app, s.notifyHour)
            NotificationPreference.setAdvance(app, s.notifyAdvance)
            AppPreference.setRetentionDays(app, s.retentionDays)
            // The completed counter is written only when the backup carries one.
            s.completedCount?.let { AppPreference.setCompleted(app, it, s.completedSince) }
            AppTheme.entries.firstOrNull { it.name == s.theme }
        } ?: current.theme
        // Only the theme field of the saved preference changes; its other fields stay as they
        // were.
        ThemePreference.set(app, current.copy(theme = theme))
        // Notifications are rebuilt from the tasks as they are now stored.
        NotificationScheduler.resyncAll(app, repository.getAllTasksOnce())
        doUpdateWidget()
        // Returns the theme now saved, whether imported or unchanged.
        return theme
    }
}
