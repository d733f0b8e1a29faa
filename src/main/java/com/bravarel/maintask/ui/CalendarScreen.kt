/*
 * Renders a month calendar of tasks: it collects the live task list (or the demo list when demo
 * mode is on) and all completion history from the view model, then builds one per-day map for the
 * displayed month. Both the Monday-first dot grid and the selected-day list read from that map.
 * Past days show history entries matched to current tasks, while today and later days show
 * scheduled occurrences of tasks that are neither disabled nor finished one-shots. A `today` state
 * is refreshed by a 30-second poll and on resume, and its year/day key invalidates the map so the
 * past/future split moves at midnight.
 */
package com.bravarel.maintask.ui

import android.text.format.DateFormat
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bravarel.maintask.R
import com.bravarel.maintask.data.DemoMode
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.isOneShotDone
import com.bravarel.maintask.viewmodel.TaskViewModel
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.time.Duration.Companion.milliseconds

/**
 * Month state (year, 0-based month, selected day) is kept here and survives configuration changes.
 * Task taps are forwarded by id: to `onOpenTaskAction` when the task can still be acted on,
 * otherwise to `onEditTask`.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CalendarScreen(
    viewModel: TaskViewModel = viewModel(),
    onBack: () -> Unit = {},
    onEditTask: (Int) -> Unit = {},
    onOpenTaskAction: (Int) -> Unit = {},
) {
    val tasks by viewModel.tasks.collectAsState()
    val context = LocalContext.current
    // Read once when the screen enters composition, because `remember` has no key; later
    // recompositions do not re-check demo mode.
    val demoActive = remember { DemoMode.isActive(context) }
    val demoTasks by viewModel.demoTasks.collectAsState()
    // The chosen list may be null; every use below falls back to an empty list.
    val displayTasks = if (demoActive) demoTasks else tasks
    // Remembered on both callbacks so each row gets a stable lambda. Disabled tasks and completed
    // one-shots have nothing left to run, so they go to the editor instead.
    val onTaskClick = remember(onOpenTaskAction, onEditTask) {
        { t: Task ->
            if (!t.isDisabled && !t.isOneShotDone()) onOpenTaskAction(t.id)
            else onEditTask(t.id)
        }
    }
    // Collect all history once to show past completions in the calendar
    val allHistoryFlow = remember { viewModel.allHistoryFlow() }
    // The flow is created once by the `remember` above, so recomposition does not resubscribe.
    // Starting from an empty list lets the grid draw before history arrives: past days start with
    // no dots and fill in when the first emission lands.
    val allHistory by allHistoryFlow.collectAsState(initial = emptyList())

    // Track today as state so the calendar updates when it ticks over.
    var today by remember { mutableStateOf(Calendar.getInstance()) }
    // The lambda is remembered without a key but reads `today` through its state delegate, so it
    // always compares against the current value.
    val refreshToday: () -> Unit = remember {
        {
            val fresh = Calendar.getInstance()
            // Both fields are compared because DAY_OF_YEAR alone repeats across years. For
            // example, 1 January of two years both give day 1. State is only replaced on a real
            // date change, because a fresh Calendar differs by milliseconds and would otherwise
            // trigger a recomposition every poll.
            if (fresh.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR) ||
                fresh.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
                today = fresh
            }
        }
    }
    // Poll every 30s while the screen is active to catch midnight rollovers
    LaunchedEffect(Unit) {
        // Runs until the effect leaves composition; cancellation is delivered at `delay`, so the
        // loop needs no exit condition.
        while (true) {
            delay(30_000.milliseconds)
            refreshToday()
        }
    }
    // Refresh immediately when the user returns to the foreground
    LifecycleResumeEffect(Unit) {
        // Covers a resume after midnight without waiting up to 30 seconds for the poll.
        refreshToday()
        // Nothing is started on resume, so there is nothing to undo on pause.
        onPauseOrDispose { }
    }

    // Packs the date into one Int for use as a cache key. For example, year 2026 and day 45 give
    // 2026045. Day-of-year never reaches 1000, so distinct dates never collide.
    val todayKey = today.get(Calendar.YEAR) * 1000 + today.get(Calendar.DAY_OF_YEAR)

    // rememberSaveable so the displayed month and selection survive config
    // changes. Seeded from today.
    var displayedYear by rememberSaveable { mutableIntStateOf(today.get(Calendar.YEAR)) }
    // Calendar.MONTH values are 0-based, so January is 0 and December is 11. The wrap logic in the
    // arrows depends on this.
    var displayedMonth by rememberSaveable { mutableIntStateOf(today.get(Calendar.MONTH)) }
    // A null value means no day is selected; the details pane then shows the hint text.
    var selectedDay by rememberSaveable { mutableStateOf<Int?>(today.get(Calendar.DAY_OF_MONTH)) }

    /** True when (displayedYear, displayedMonth, day) is strictly before `today`
     *  (date-only comparison — ignores HH:MM). Past days must not surface due-task
     *  occurrences in the calendar, only the real history entries.
     */
    fun isPastDay(day: Int): Boolean {
        // `clear()` zeroes the time fields, so both calendars sit at midnight and only the dates
        // are compared.
        val cal = Calendar.getInstance().apply { clear(); set(displayedYear, displayedMonth, day) }
        val todayCal = Calendar.getInstance().apply {
            clear()
            set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
        }
        // Strictly before: today itself is not past, so it shows scheduled occurrences rather than
        // history.
        return cal.before(todayCal)
    }

    // Per-day map (day-of-month 1-31) for the displayed month: past days list
    // the tasks actually done on that day (from history), today and upcoming
    // days list the scheduled occurrences of active tasks.
    //
    // Cached on (tasks, history, displayed month, today). The dot grid AND the
    // selected-day list both read from this map, so the day tap is O(1)
    // instead of re-scanning every task.
    val dayToTasks = remember(displayTasks, allHistory, displayedYear, displayedMonth, todayKey) {
        // Keys are day-of-month numbers. A day with no entries has no key at all, and readers fall
        // back to an empty list.
        val map = mutableMapOf<Int, MutableList<Task>>()
        // With duplicate ids, the last task wins. History whose task id is not in this list is
        // dropped below.
        val tasksById = (displayTasks ?: emptyList()).associateBy { it.id }
        for (history in allHistory) {
            val cal = Calendar.getInstance()
            // Converts the epoch-millis completion time in the device's default time zone, so the
            // day bucket follows local dates.
            cal.timeInMillis = history.doneAt
            if (cal.get(Calendar.YEAR) == displayedYear && cal.get(Calendar.MONTH) == displayedMonth) {
                val day = cal.get(Calendar.DAY_OF_MONTH)
                // Completions dated today or later are skipped here. Those days are filled only by
                // the scheduled-occurrence pass below.
                if (isPastDay(day)) {
                    val task = tasksById[history.taskId]
                    if (task != null) {
                        // Each completion adds the task again, so a task done twice on one day
                        // appears twice. That gives two dots, while the details list dedupes by
                        // id.
                        map.getOrPut(day) { mutableListOf() }.add(task)
                    }
                }
            }
        }
        for (task in displayTasks ?: emptyList()) {
            // Same eligibility rule as `onTaskClick`: disabled tasks and finished one-shots get no
            // future occurrences.
            if (!task.isDisabled && !task.isOneShotDone()) {
                for (day in task.occurrencesInMonth(displayedYear, displayedMonth)) {
                    // Occurrences on past days are dropped, so earlier days reflect only recorded
                    // history.
                    if (!isPastDay(day)) {
                        map.getOrPut(day) { mutableListOf() }.add(task)
                    }
                }
            }
        }
        // The map is the value of the `remember` block. It is rebuilt only when tasks, history,
        // the displayed month or the day key change.
        map
    }

    // Localised "April 2026" / "avril 2026" / Hebrew etc., composed against
    // the displayed month. Recomputed only when the month changes so we
    // don't hit ICU on every recomposition.
    val displayedTitle = remember(displayedYear, displayedMonth) {
        val locale = Locale.getDefault()
        // Day 1 of the displayed month; `clear()` drops the time so the formatted result depends
        // only on year and month.
        val cal = Calendar.getInstance().apply { clear(); set(displayedYear, displayedMonth, 1) }
        // Asks the platform for the locale's own ordering of the "month year" skeleton rather than
        // forcing English order.
        val pattern = DateFormat.getBestDateTimePattern(locale, "MMMM yyyy")
        // Uppercases the first character for locales whose standalone month names are lowercase.
        SimpleDateFormat(pattern, locale).format(cal.time).replaceFirstChar { it.uppercase() }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.calendar_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Text("<") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                ),
            )
        },
    ) { padding ->
        Column(
            Modifier
                // Apply the scaffold padding first so the TopAppBar isn't
                // overlapped by the content.
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
        ) {
            // Month navigation
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // January (0) wraps to December (11) of the previous year. The selection is
                // cleared so a day number is not carried into another month, for example 31 into a
                // 30-day month.
                IconButton(onClick = {
                    if (displayedMonth == 0) {
                        displayedMonth = 11
                        displayedYear--
                    } else {
                        displayedMonth--
                    }
                    selectedDay = null
                }) { Text("<") }

                Text(
                    displayedTitle,
                    style = MaterialTheme.typography.titleMedium,
                )

                // December (11) wraps to January (0) of the next year; the selection is cleared
                // for the same reason as going back.
                IconButton(onClick = {
                    if (displayedMonth == 11) {
                        displayedMonth = 0
                        displayedYear++
                    } else {
                        displayedMonth++
                    }
                    selectedDay = null
                }) { Text(">") }
            }

            Spacer(Modifier.height(8.dp))

            // Day-of-week header (Mon Tue Wed...)
            val dayNames = stringArrayResource(R.array.day_short_names).let { full ->
                val order = listOf(
                    Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                    Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY,
                )
                // The array is indexed directly by Calendar's day constants (SUNDAY = 1 … SATURDAY
                // = 7), so it needs entries at indices 1 to 7. The list reorders them to start on
                // Monday.
                order.map { full[it] }
            }
            Row(Modifier.fillMaxWidth()) {
                for (name in dayNames) {
                    Text(
                        name,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            Spacer(Modifier.height(4.dp))

            // Calendar grid
            val cal = Calendar.getInstance().apply { clear(); set(displayedYear, displayedMonth, 1) }
            // Gives 28 to 31 for the displayed month, including leap-year Februaries.
            val daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
            // `(dow + 5) % 7` maps Monday → 0 … Sunday → 6, matching the
            // Mon-first day header while keeping the offset non-negative.
            val firstDay = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7
            // Ceiling division of leading blanks plus days. For example, a 31-day month starting
            // on Sunday (offset 6) gives (6 + 31 + 6) / 7 = 6 rows.
            val rows = (firstDay + daysInMonth + 6) / 7

            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                for (row in 0 until rows) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                        for (col in 0 until 7) {
                            // Turns a grid position into a day of the month. With offset 6, row 0
                            // col 6 gives 0*7 + 6 - 6 + 1 = 1, and earlier columns give 0 or less.
                            val day = row * 7 + col - firstDay + 1
                            if (day in 1..daysInMonth) {
                                // Compares against the `today` state, so the highlight moves when
                                // the date rolls over.
                                val isToday = displayedYear == today.get(Calendar.YEAR) &&
                                        displayedMonth == today.get(Calendar.MONTH) &&
                                        day == today.get(Calendar.DAY_OF_MONTH)

                                val dayTasks = dayToTasks[day] ?: emptyList()
                                // One color per map entry, so repeated completions add repeated
                                // dots. The cell draws at most three.
                                val colors = dayTasks.map { calendarDotColor(it.recurrenceType) }

                                CalendarDayCell(
                                    day = day,
                                    isToday = isToday,
                                    dotColors = colors,
                                    modifier = Modifier.weight(1f),
                                    onClick = { selectedDay = day },
                                )
                            } else {
                                // Blank cells keep the same weight and square shape so columns
                                // stay aligned with the header.
                                Box(Modifier.weight(1f).aspectRatio(1f))
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            // Legend for dot colors, labelled with the localised recurrence
            // names.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The legend uses the same color function as the grid, so it matches the theme
                // variant in use.
                LegendDot(calendarDotColor("DAYS"),
                    stringResource(R.string.form_recurrence_days))
                LegendDot(calendarDotColor("WEEKLY"),
                    stringResource(R.string.form_recurrence_weekly))
                LegendDot(calendarDotColor("MONTHLY"),
                    stringResource(R.string.form_recurrence_monthly))
                // "ONE_SHOT" has no branch of its own and gets the theme primary, the same as any
                // other unmatched type.
                LegendDot(calendarDotColor("ONE_SHOT"),
                    stringResource(R.string.form_recurrence_oneshot))
            }

            Spacer(Modifier.height(8.dp))
            HorizontalDivider()

            // Selected day details
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // Cleared by either month arrow; set by tapping any in-month cell.
                if (selectedDay == null) {
                    Text(
                        stringResource(R.string.calendar_pick_day_hint),
                        modifier = Modifier.padding(top = 16.dp),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                } else {
                    // Reads the state once into a non-null local so the rest of the branch uses
                    // one stable value.
                    val day = selectedDay!!
                    val dayTasks = dayToTasks[day] ?: emptyList()
                    // Dedupes repeated completions, which also keeps the LazyColumn keys unique;
                    // Compose rejects duplicate item keys.
                    val uniqueTasks = dayTasks.distinctBy { it.id }

                    // Keyed on the selected date so the formatter runs only when the selection or
                    // month changes.
                    val selectedLabel = remember(day, displayedYear, displayedMonth) {
                        val locale = Locale.getDefault()
                        val sel = Calendar.getInstance().apply { clear(); set(displayedYear, displayedMonth, day) }
                        val pattern = DateFormat.getBestDateTimePattern(locale, "EEEE d MMMM")
                        SimpleDateFormat(pattern, locale)
                            .format(sel.time).replaceFirstChar { it.uppercase() }
                    }
                    Column(Modifier.fillMaxSize()) {
                        Text(
                            selectedLabel,
                            style = MaterialTheme.typography.titleSmall,
                            modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
                        )

                        if (uniqueTasks.isEmpty()) {
                            Text(
                                stringResource(R.string.calendar_no_tasks_day),
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        } else {
                            // Weight gives the list the remaining height of the details pane so it
                            // scrolls instead of overflowing.
                            LazyColumn(Modifier.weight(1f)) {
                                items(uniqueTasks, key = { it.id }) { task ->
                                    TaskRow(
                                        task = task,
                                        onClick = { onTaskClick(task) },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Maps a recurrence type to a dot color. The surface luminance decides light or dark variants,
 * with below 0.5 counted as dark. Types without a branch use the theme primary.
 */
@Composable
private fun calendarDotColor(recurrenceType: String): Color {
    // Theme-aware variants: lighter in dark mode so the dots stay legible
    // against the dark background.
    val dark = MaterialTheme.colorScheme.surface.luminance() < 0.5f
    return when (recurrenceType) {
        "DAYS" -> if (dark) Color(0xFF81C784) else Color(0xFF43A047)
        "WEEKLY" -> if (dark) Color(0xFFE0B15C) else Color(0xFFC6892E)
        "MONTHLY" -> if (dark) Color(0xFFB39DDB) else Color(0xFF7E57C2)
        else -> MaterialTheme.colorScheme.primary
    }
}

/**
 * Draws a square, clickable cell with the day number and up to three dots. Today is highlighted in
 * primary color and bold.
 */
@Composable
private fun CalendarDayCell(
    day: Int,
    isToday: Boolean,
    dotColors: List<Color>,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Column(
        modifier = modifier
            .aspectRatio(1f)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = day.toString(),
            style = MaterialTheme.typography.bodyMedium,
            color = if (isToday) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.onSurface,
            fontWeight = if (isToday) FontWeight.Bold else null,
        )
        // Dots indicator
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            modifier = Modifier.height(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Extra entries beyond three are not drawn, so a busy day looks the same as one with
            // exactly three entries.
            for (color in dotColors.take(3)) {
                Box(
                    modifier = Modifier
                        .width(4.dp)
                        .height(4.dp)
                        .background(color, CircleShape),
                )
            }
        }
    }
}

/**
 * Draws one legend entry: an 8 dp dot, larger than the 4 dp grid dots, followed by its label.
 */
@Composable
private fun LegendDot(color: Color, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Box(Modifier.width(8.dp).height(8.dp).background(color, CircleShape))
        Spacer(Modifier.width(4.dp))
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
