/*
 * Draws one task as a clickable row: its icon, its title and the status text from statusLabel,
 * tinted by taskStatusColor.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.statusLabel

/** A task of the picked calendar day: icon, title and status; a tap runs [onClick]. */
@Composable
internal fun TaskRow(task: Task, onClick: () -> Unit) {
    // The clickable comes before the padding, so the padded area also takes taps.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description, since the title beside it already names the row for
        // screen readers.
        Icon(taskIcon(task.iconKey), contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(24.dp))
        Spacer(Modifier.width(12.dp))
        Column {
            Text(task.title, style = MaterialTheme.typography.bodyLarge)
            // statusLabel reads the clock when the row composes, so the text stays as it was until
            // the row recomposes.
            Text(
                statusLabel(task, LocalContext.current),
                style = MaterialTheme.typography.bodySmall,
                color = taskStatusColor(task),
            )
        }
    }
}
