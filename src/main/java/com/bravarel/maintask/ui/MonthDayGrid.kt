/*
 * Draws a toggle grid for monthly recurrence from a bit mask: bit n marks day n and bit 0 marks
 * the last day of the month. Each cell reads its own bit and reports only which bit was tapped,
 * leaving the flip to the caller.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bravarel.maintask.R

/**
 * Days 1 to 31 in rows of seven, then "last day of the month". [onToggle] gets the bit of the
 * day: the day itself, or 0 for the last day.
 */
@Composable
internal fun MonthDayGrid(monthDays: Int, onToggle: (Int) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        (1..31).chunked(7).forEach { week ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Day 5 is selected when monthDays has bit 5 set, that is, when monthDays shr 5
                // ends in 1.
                week.forEach { day ->
                    DayCell(day.toString(), monthDays shr day and 1 == 1, Modifier.weight(1f).aspectRatio(1f).clip(CircleShape)) { onToggle(day) }
                }
                // The fifth row holds only days 29 to 31, so four weighted spacers keep those
                // cells as wide as the ones above.
                repeat(7 - week.size) { Spacer(Modifier.weight(1f)) }
            }
        }
        // A full-width cell below the day rows that reports 0 as its bit.
        DayCell(stringResource(R.string.month_last_day), monthDays and 1 == 1, Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))) { onToggle(0) }
    }
}

/**
 * The caller's modifier, which includes the clip, comes before background, so the fill follows the
 * circle or rounded shape; the color shows selection.
 */
@Composable
private fun DayCell(label: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Box(
        modifier
            .background(if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onClick)
            .padding(6.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            style = MaterialTheme.typography.labelSmall,
            color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
