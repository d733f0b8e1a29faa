/*
 * Builds a task's snooze dialog with four ways out: an optional recurring-skip button, fixed day
 * presets, a custom day count, and an absolute "until" date picker. formatShortDay renders a date
 * that shows the year only when it differs from the current year. rememberSkipChoice uses it to
 * label the next occurrence and packages the skip action as a SkipChoice, which the dialog shows
 * above the presets. SnoozeDialog keeps two saved flags that choose which view is composed, and it
 * reports every choice only through its callbacks, so closing the dialog is left to the caller.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLocale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.bravarel.maintask.R
import com.bravarel.maintask.data.DateLogic
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.TaskRules
import com.bravarel.maintask.data.effectiveDueAt

/**
 * Formats an occurrence short day + date, year-less when in the current year,
 * via Android's localized best-pattern skeletons. The skeleton is picked by
 * comparing [millis]'s year to [nowMillis]'s, so an occurrence in another year
 * gets the year too. [bestPattern] resolves the skeleton into a pattern.
 */
internal fun formatShortDay(
    millis: Long,
    locale: java.util.Locale,
    nowMillis: Long = System.currentTimeMillis(),
    bestPattern: (java.util.Locale, String) -> String = { l, s ->
        android.text.format.DateFormat.getBestDateTimePattern(l, s)
    },
): String {
    // One Calendar is reused. It is set to millis to read the occurrence year, then reset to
    // nowMillis, so that year must be read before the reset. Both years come from the default time
    // zone.
    val cal = java.util.Calendar.getInstance()
    cal.timeInMillis = millis
    val occurrenceYear = cal.get(java.util.Calendar.YEAR)
    cal.timeInMillis = nowMillis
    val sameYear = occurrenceYear == cal.get(java.util.Calendar.YEAR)
    // If millis falls in the year after nowMillis, the years differ and the yyyy skeleton is used.
    // bestPattern then orders and punctuates the fields for the locale.
    val pattern = bestPattern(locale, if (sameYear) "EEE d MMM" else "EEE d MMM yyyy")
    // The pattern is formatted with the same locale, in the default time zone.
    return java.text.SimpleDateFormat(pattern, locale).format(java.util.Date(millis))
}

/** Recurring-skip menu entry: [label] names what gets skipped (this week,
 *  this month or this time) and [next] shows the following occurrence so the
 *  shift is visible before it happens. */
data class SkipChoice(val label: String, val next: String, val onSkip: () -> Unit)

/** Null when the task has no occurrence to skip. */
@Composable
internal fun rememberSkipChoice(task: Task, onSkip: () -> Unit): SkipChoice? {
    val locale = LocalLocale.current.platformLocale
    /**
     * The computation is keyed on task, so the current time is captured only when the task
     * changes. A null occurrence returns before any label or string is built.
     */
    val occ = remember(task) { TaskRules.skipOccurrence(task, System.currentTimeMillis()) } ?: return null
    /**
     * The when covers all three SkipKind values, so every skippable task gets a label.
     */
    val label = stringResource(
        when (TaskRules.skipKind(task)) {
            TaskRules.SkipKind.WEEK -> R.string.skip_this_week
            TaskRules.SkipKind.MONTH -> R.string.skip_this_month
            TaskRules.SkipKind.ONCE -> R.string.skip_this_time
        }
    )
    /**
     * The next occurrence is shown through its effectiveDueAt, compared against the current year
     * by default.
     */
    val next = stringResource(R.string.skip_next, formatShortDay(occ.effectiveDueAt, locale))
    return SkipChoice(label, next, onSkip)
}

/**
 * Pick a snooze duration: quick day presets, a custom day count, or an
 * absolute "snooze until" date. The absolute path reports the local midnight
 * of the chosen day; days before [minDateMillis] can't be picked.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SnoozeDialog(
    minDateMillis: Long,
    skip: SkipChoice? = null,
    onSnooze: (days: Int) -> Unit,
    onSnoozeUntil: (midnightMillis: Long) -> Unit,
    onDismiss: () -> Unit,
) {
    // rememberSaveable keeps the view choice and partial input across configuration changes.
    // Neither flag is ever set back to false, so leaving the custom or date view is only possible
    // through onDismiss.
    var showCustom by rememberSaveable { mutableStateOf(false) }
    // Kept as text so an empty or partly typed value can be held before parsing.
    var customDays by rememberSaveable { mutableStateOf("") }
    var showDatePicker by rememberSaveable { mutableStateOf(false) }

    // The picker branch returns early, so the AlertDialog is never composed alongside it.
    if (showDatePicker) {
        // The Material picker works in UTC-midnight millis, so the local minimum day is converted
        // once per minDateMillis.
        val minUtc = remember(minDateMillis) { DateLogic.utcPickerMillisForLocalDay(minDateMillis) }
        val pickerState = rememberDatePickerState(
            initialSelectedDateMillis = minUtc,
            selectableDates = object : SelectableDates {
                // Only a lower bound applies: every UTC day at or after minUtc is selectable.
                override fun isSelectableDate(utcTimeMillis: Long) = utcTimeMillis >= minUtc
            },
        )
        DatePickerDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(
                    onClick = {
                        pickerState.selectedDateMillis?.let {
                            // The picked UTC day is converted back to local midnight, which is
                            // what onSnoozeUntil expects.
                            onSnoozeUntil(DateLogic.localMidnightFromUtcDatePicker(it))
                        }
                    },
                    enabled = pickerState.selectedDateMillis != null,
                ) { Text(stringResource(android.R.string.ok)) }
            },
            dismissButton = {
                TextButton(onClick = onDismiss) { Text(stringResource(android.R.string.cancel)) }
            },
        ) { DatePicker(state = pickerState) }
        return
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.snooze_title)) },
        text = {
            if (showCustom) {
                OutlinedTextField(
                    value = customDays,
                    onValueChange = { if (it.length <= 3 && it.all(Char::isDigit)) customDays = it },
                    label = { Text(stringResource(R.string.snooze_custom_hint)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
            } else {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    if (skip != null) {
                        // Skipping bypasses the day presets and calls the SkipChoice's action
                        // directly.
                        FilledTonalButton(onClick = skip.onSkip, modifier = Modifier.fillMaxWidth()) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(skip.label)
                                Text(skip.next, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))
                    }
                    // Each preset pairs a day count with its label, and clicking reports that
                    // count unchanged.
                    listOf(1 to R.string.snooze_1_day, 3 to R.string.snooze_3_days,
                        7 to R.string.snooze_7_days, 14 to R.string.snooze_14_days,
                    ).forEach { (days, label) ->
                        OutlinedButton(onClick = { onSnooze(days) }, modifier = Modifier.fillMaxWidth()) {
                            Text(stringResource(label))
                        }
                    }
                    OutlinedButton(onClick = { showCustom = true }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.snooze_custom))
                    }
                    OutlinedButton(onClick = { showDatePicker = true }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.snooze_until))
                    }
                }
            }
        },
        confirmButton = {
            if (showCustom) {
                // Parsed for the enabled state. For example, "" or "0" disables the button, while
                // "12" enables it. The click re-parses with the same positive check at click time.
                val days = customDays.toIntOrNull()
                TextButton(
                    onClick = {
                        val d = customDays.toIntOrNull()
                        if (d != null && d > 0) onSnooze(d)
                    },
                    enabled = days != null && days > 0,
                ) { Text(stringResource(R.string.snooze_confirm)) }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancel only calls onDismiss, in both the menu and the custom-count views.
                Text(stringResource(android.R.string.cancel))
            }
        },
    )
}
