/*
 * Holds Compose content as lambda values in an object, so each lambda is created once and the same
 * instance is reused on every recomposition. The LazyItemScope receiver lets a lazy list pass the
 * empty-search message and the three section headers in as item content. Each lambda looks up its
 * text with stringResource while composing, so the text follows the current resources and locale.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.bravarel.maintask.R

// Shared composable lambdas used by the main screen's list and floating action button.
object ComposableSingletons {
    /**
     * Shown when a search matches nothing; the Box fills the row width and adds 32dp above and
     * below, so the centred message stands apart from the list.
     */
    internal val noMatchingTasks: @Composable (LazyItemScope.() -> Unit) = {
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 32.dp), contentAlignment = Alignment.Center) {
            Text(
                text = stringResource(R.string.search_no_results),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

    /**
     * The someday, paused and done headers differ only in the string resource passed to
     * SectionHeader.
     */
    internal val somedayHeader: @Composable (LazyItemScope.() -> Unit) = {
        SectionHeader(stringResource(R.string.section_someday))
    }

    internal val pausedHeader: @Composable (LazyItemScope.() -> Unit) = {
        SectionHeader(stringResource(R.string.section_paused))
    }

    internal val doneHeader: @Composable (LazyItemScope.() -> Unit) = {
        SectionHeader(stringResource(R.string.section_done))
    }

    /**
     * contentDescription gives screen readers a label, since the icon shows no visible text.
     */
    internal val newTaskFabIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = stringResource(R.string.fab_new_task)
        )
    }
}
