/*
 * Stateless pieces of the task list screen: a section header, two full-width banners, the category
 * filter chips and the empty, all-done and no-match messages. None holds its own selection or
 * visibility; each reports taps through callbacks, and the caller decides what is shown and
 * selected. The filter row looks up each category key in taskIconOptions for its label and icon,
 * so a task's stored key shows the same picture as in the icon picker.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.bravarel.maintask.R

@Composable
fun SectionHeader(title: String) {
    Text(
        title,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 20.dp, top = 12.dp, bottom = 2.dp),
    )
}

/** Notifications are off; a tap asks for them. */
@Composable
fun NotifPermissionBanner(onClick: () -> Unit) {
    Surface(
        color = MaterialTheme.colorScheme.tertiaryContainer,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        content = bannerRowLambda,
    )
}

@Composable
fun BackupReminderBanner(onOpenSettings: () -> Unit, onDismiss: () -> Unit) {
    // Tapping anywhere on the banner opens settings; the dismiss button takes its own tap, so
    // pressing it does not also open settings.
    Surface(color = MaterialTheme.colorScheme.secondaryContainer, modifier = Modifier.fillMaxWidth().clickable(onClick = onOpenSettings)) {
        Row(Modifier.padding(start = 16.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 gives the message the width left over, so a long text wraps instead of
            // pushing the button off the row.
            Text(
                stringResource(R.string.backup_banner_message),
                modifier = Modifier.weight(1f).padding(vertical = 12.dp),
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.bodyMedium,
            )
            TextButton(onClick = onDismiss, content = dismissTextLambda)
        }
    }
}

/**
 * One choice among the today chip (when [todayCount] is given, with its count), "All" and the
 * used categories.
 */
@Composable
fun CategoryFilterRow(
    categories: List<String>,
    selected: String?,
    onSelect: (String?) -> Unit,
    todayCount: Int?,
    todayActive: Boolean,
    onToday: () -> Unit,
) {
    LazyRow(
        state = rememberLazyListState(),
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The today chip appears only when a count is given; a null count hides it, while a count
        // of 0 still shows it.
        if (todayCount != null) item {
            FilterChip(
                selected = todayActive,
                onClick = onToday,
                label = { Text("${stringResource(R.string.filter_today)} ($todayCount)") },
            )
        }
        // "All" is on only when no category is chosen and the today filter is off; with selected =
        // "car" and todayActive true, the today and car chips are both on and "All" is off.
        item { FilterChip(selected = selected == null && !todayActive, onClick = { onSelect(null) }, label = filterAllLambda) }
        items(categories) { key ->
            val option = taskIconOptions.firstOrNull { it.key == key }
            // A key missing from taskIconOptions still gets a chip: its label is the raw key and
            // taskIcon falls back to the "other" icon, so "boat" shows as "boat" with that icon.
            FilterChip(
                selected = selected == key,
                onClick = { onSelect(key) },
                label = { Text(option?.let { stringResource(it.labelResId) } ?: key) },
                leadingIcon = { Icon(taskIcon(key), contentDescription = null) },
            )
        }
    }
}

@Composable
fun EmptyTaskList() {
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.empty_title), style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
        Text(
            stringResource(R.string.empty_subtitle),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

/** Nothing left for today; names the next task and offers the whole list. */
@Composable
fun TodayAllDone(nextLabel: String?, onShowAll: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(vertical = 32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(stringResource(R.string.today_all_done), style = MaterialTheme.typography.titleMedium)
        // With no next task this line is left out, and only the message and the button show.
        if (nextLabel != null) {
            Text(nextLabel, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        TextButton(onClick = onShowAll, content = showAllLambda)
    }
}

/**
 * Declared on LazyItemScope, so it can only be called from inside a lazy list item.
 */
@Composable
fun LazyItemScope.NoMatchingTasks() = ComposableSingletons.noMatchingTasks(this)
