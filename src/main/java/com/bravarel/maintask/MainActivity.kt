/*
 * Runs one activity that navigates among six destinations, all driven by one TaskViewModel, and
 * turns launch intents into navigation. handleIntent does not navigate itself. It records requests
 * in Compose state (a task id, a list flag, a someday flag) or in view-model flows. LaunchedEffect
 * blocks inside setContent act on those values once the NavHost exists and then reset them, so
 * each request is acted on once. Shared content goes through receive, which either opens a
 * transfer code or builds a draft that leads to the form.
 */
package com.bravarel.maintask

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.core.content.IntentCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.bravarel.maintask.data.SharedText
import com.bravarel.maintask.data.TaskTransfer
import com.bravarel.maintask.notification.NotificationHelper
import com.bravarel.maintask.ui.AboutScreen
import com.bravarel.maintask.ui.CalendarScreen
import com.bravarel.maintask.ui.MainScreen
import com.bravarel.maintask.ui.SettingsScreen
import com.bravarel.maintask.ui.TaskActionScreen
import com.bravarel.maintask.ui.TaskFormScreen
import com.bravarel.maintask.ui.theme.MaintaskTheme
import com.bravarel.maintask.ui.theme.ThemePreference
import com.bravarel.maintask.viewmodel.TaskViewModel
import com.bravarel.maintask.viewmodel.copyShareFromUri
import kotlinx.coroutines.launch

/** Intent extra asking to open the today screen. */
const val OPEN_TODAY_EXTRA = "open_today"

/**
 * Optional query arguments let one destination serve editing, adding and shared drafts; for
 * example "taskForm?taskId=5" yields taskId 5, icon null and shared false, while
 * "taskForm?shared=true" yields taskId -1.
 */
private const val FORM_ROUTE = "taskForm?taskId={taskId}&icon={icon}&shared={shared}"

/**
 * The app's single activity: the navigation between the screens, which all share one view model,
 * and what the app is launched with (a task to open, the today filter, the someday section, a
 * shared text or image, a transfer code).
 */
class MainActivity : ComponentActivity() {
    private val viewModel: TaskViewModel by viewModels()
    /**
     * Pending task to open from an intent; set by handleIntent and cleared to null by the effect
     * after navigating.
     */
    private val openTaskId = mutableStateOf<Int?>(null)
    /**
     * Requests a return to the main screen; reset to false once the back stack is popped.
     */
    private val openList = mutableStateOf(false)
    /**
     * Passed to MainScreen, which clears it through onScrolledToSomeday.
     */
    private val scrollToSomeday = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation: after a recreation savedInstanceState is non-null, so the
        // launch intent is not replayed over the restored back stack.
        if (savedInstanceState == null) handleIntent(intent)
        setContent {
            // remember keeps one flow across recompositions, and the initial value read from
            // ThemePreference.get gives the first frame the stored theme before the flow emits.
            val choice by remember { ThemePreference.flow(this) }.collectAsState(initial = ThemePreference.get(this))
            MaintaskTheme(choice) {
                val nav = rememberNavController()
                val back: () -> Unit = { nav.popBackStack() }
                val editTask: (Int) -> Unit = { nav.navigate("taskForm?taskId=$it") }
                val openTask: (Int) -> Unit = { nav.navigate("task/$it") }
                NavHost(nav, startDestination = "main") {
                    composable("main") {
                        MainScreen(
                            viewModel,
                            onOpenSettings = { nav.navigate("settings") },
                            onOpenAbout = { nav.navigate("about") },
                            onOpenCalendar = { nav.navigate("calendar") },
                            // A new task takes the icon of the category shown.
                            onAddTask = { nav.navigate("taskForm?icon=${viewModel.selectedCategory.value.orEmpty()}") },
                            onEditTask = editTask,
                            onOpenTaskAction = openTask,
                            scrollToSomeday = scrollToSomeday.value,
                            onScrolledToSomeday = { scrollToSomeday.value = false },
                        )
                    }
                    // Any argument missing from the route takes the defaults declared here, and
                    // the same defaults are applied again below in case arguments is null.
                    composable(
                        FORM_ROUTE,
                        arguments = listOf(
                            navArgument("taskId") { type = NavType.IntType; defaultValue = -1 },
                            navArgument("icon") { type = NavType.StringType; nullable = true },
                            navArgument("shared") { type = NavType.BoolType; defaultValue = false },
                        ),
                    ) { entry ->
                        val args = entry.arguments
                        TaskFormScreen(
                            viewModel,
                            taskId = args?.getInt("taskId") ?: -1,
                            icon = args?.getString("icon"),
                            shared = args?.getBoolean("shared") ?: false,
                            onDone = back,
                        )
                    }
                    // Unlike the form, taskId here is a required path segment.
                    composable("task/{taskId}", arguments = listOf(navArgument("taskId") { type = NavType.IntType })) { entry ->
                        TaskActionScreen(viewModel, entry.arguments?.getInt("taskId") ?: -1, onBack = back, onEdit = editTask)
                    }
                    composable("calendar") { CalendarScreen(viewModel, onBack = back, onEditTask = editTask, onOpenTaskAction = openTask) }
                    composable("settings") { SettingsScreen(viewModel, onBack = back) }
                    composable("about") { AboutScreen(onBack = back) }
                }

                val taskId = openTaskId.value
                // Resetting to null restarts the effect with a null key, which does nothing, so
                // the same id sent again later still changes the key and opens again.
                LaunchedEffect(taskId) { if (taskId != null) { openTask(taskId); openTaskId.value = null } }
                // popBackStack with inclusive false removes everything above main while keeping
                // main itself.
                LaunchedEffect(openList.value) { if (openList.value) { nav.popBackStack("main", false); openList.value = false } }
                val draft by viewModel.sharedDraft.collectAsState()
                // Keyed on whether a draft exists, not on the draft itself, so the form opens when
                // a draft appears; a new draft set while the previous one is still non-null does
                // not navigate again.
                LaunchedEffect(draft != null) { if (draft != null) nav.navigate("taskForm?shared=true") }
                val tooNew by viewModel.transferTooNew.collectAsState()
                // The dialog stays while transferTooNew is non-null; both dismissal and OK set it
                // to null to hide it.
                tooNew?.let { version ->
                    AlertDialog(
                        onDismissRequest = { viewModel.transferTooNew.value = null },
                        title = ComposableSingletons.transferUpdateTitle,
                        text = { Text(stringResource(R.string.transfer_too_new, version)) },
                        confirmButton = {
                            TextButton(onClick = { viewModel.transferTooNew.value = null }, content = ComposableSingletons.okButtonContent)
                        },
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes the activity's intent property return this newest intent rather than the
        // one it was launched with.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        // -1 marks a missing extra, so only a real id is queued.
        val taskId = intent.getIntExtra("task_id", -1)
        if (taskId != -1) openTaskId.value = taskId
        // The filter is set before the list is requested, so the main screen shows today's tasks.
        if (intent.getBooleanExtra(OPEN_TODAY_EXTRA, false)) { viewModel.setTodayFilter(true); openList.value = true }
        if (intent.getBooleanExtra(NotificationHelper.OPEN_SOMEDAY_EXTRA, false)) { openList.value = true; scrollToSomeday.value = true }
        // Only ACTION_SEND is read; its text, subject and a single stream Uri become an
        // IncomingShare.
        if (intent.action == Intent.ACTION_SEND) {
            receive(IncomingShare(
                intent.getStringExtra(Intent.EXTRA_TEXT),
                intent.getStringExtra(Intent.EXTRA_SUBJECT),
                IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java),
            ))
        }
    }

    /** A transfer code opens as a received task; other text and images fill a new task. */
    private fun receive(share: IncomingShare) {
        val text = share.text
        // When openTransfer returns false, the text falls through and is handled like any other
        // shared text.
        if (TaskTransfer.isTransfer(text) && viewModel.openTransfer(TaskTransfer.decode(text))) return
        lifecycleScope.launch {
            // The copy runs inside a coroutine in lifecycleScope, so the draft is set only after
            // it finishes; photo stays null when no image was shared.
            val photo = share.image?.let { viewModel.copyShareFromUri(it) }
            // Setting sharedDraft triggers the draft effect in onCreate, which navigates to the
            // form with shared=true.
            viewModel.sharedDraft.value = SharedText.parse(text.orEmpty(), share.subject).copy(attachmentFileName = photo)
        }
    }
}
