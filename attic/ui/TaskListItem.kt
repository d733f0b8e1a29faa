/*
 * Renders one row of a lazy task list as a composable lambda over LazyItemScope and an index. The
 * index picks a Task from items, and tapping the row passes that task to openTask. The leading
 * icon button records an edit-shortcut use in AppPreference through the given context, then hands
 * the task's id to onEditTask. The icon comes from taskIcon with the task's iconKey, and the title
 * follows after a small gap.
 */
package com.bravarel.maintask.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bravarel.maintask.R
import com.bravarel.maintask.data.AppPreference
import com.bravarel.maintask.data.Task

// Actual implementation, not a SAM conversion.
private class TaskListItem(private val items: List<Task>, private val openTask: (Task) -> Unit, private val context: Context, private val onEditTask: (Int) -> Unit) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie within items, and an index out of range throws.
        val tail = items[index]
        Row(Modifier
            .fillMaxWidth()
            .clickable { openTask(tail) }, Arrangement.Start, Alignment.CenterVertically) {
            IconButton({
                // The use is counted first, before the id reaches onEditTask.
                AppPreference.countEditShortcutUse(context)
                onEditTask(tail.id)
            }) {
                Icon(
                    taskIcon(tail.iconKey),
                    contentDescription = stringResource(R.string.action_edit),
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
            Spacer(Modifier.width(4.dp))
            Text(
                tail.title, style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
