/*
 * Composable pieces of a task form, plus one plain function that turns recurrence settings into
 * preview text. Each composable renders only the values passed in and reports every tap or edit
 * through a callback, so the caller holds all form state and must pass changes back for the screen
 * to update. Recurrence kinds travel as the strings ONE_SHOT, DAYS, WEEKLY and MONTHLY, and week
 * and month day choices travel as Int bit masks. RecurrencePicker and recurrencePreviewText read
 * these masks the same way, so a caller can compute the preview with recurrencePreviewText and
 * pass it back into RecurrencePicker. The icon picker derives its column count from measured label
 * widths.
 */
package com.bravarel.maintask.ui

import android.content.res.Resources
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bravarel.maintask.R
import java.util.Locale

/**
 * Shows the attachment label followed by one of three states: the attached photo with a remove
 * button, a spinner while processing, or the buttons to pick or take a photo.
 */
@Composable
internal fun AttachmentPicker(
    fileName: String?,
    processing: Boolean,
    hasCamera: Boolean,
    onRemove: () -> Unit,
    onPickFromGallery: () -> Unit,
    onTakePhoto: () -> Unit,
) {
    Text(
        text = stringResource(R.string.form_attachment_label),
        style = MaterialTheme.typography.labelMedium,
    )
    // Branch order sets precedence: a non-null fileName wins even when processing is true, and the
    // pick buttons appear only when neither condition holds.
    when {
        fileName != null -> {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                AttachmentPhoto(fileName = fileName, maxHeight = 240.dp)
                // Tapping only calls onRemove; the photo stays on screen until the caller passes a
                // null fileName.
                TextButton(
                    onClick = onRemove,
                    modifier = Modifier.align(Alignment.End),
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.error,
                    ),
                ) { Text(stringResource(R.string.form_attachment_remove)) }
            }
        }
        processing -> {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator(modifier = Modifier.size(32.dp)) }
        }
        else -> {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each button takes weight 1, so two buttons split the row evenly, and without a
                // camera the gallery button alone fills the whole width. A label may wrap to two
                // lines before it is cut with an ellipsis.
                FilledTonalButton(
                    onClick = onPickFromGallery,
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(horizontal = 12.dp),
                ) {
                    Text(
                        text = stringResource(R.string.form_attachment_gallery),
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                if (hasCamera) {
                    FilledTonalButton(
                        onClick = onTakePhoto,
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(horizontal = 12.dp),
                    ) {
                        Text(
                            text = stringResource(R.string.form_attachment_camera_short),
                            textAlign = TextAlign.Center,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}

/**
 * A segmented row picks the recurrence kind, an editor for that kind follows, and the caller's
 * preview string closes the section when it is not empty.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RecurrencePicker(
    recurrenceType: String,
    onRecurrenceTypeSelected: (String) -> Unit,

    intervalText: String,
    onIntervalTextChange: (String) -> Unit,

    weekDayOptions: List<Pair<String, Int>>,
    weekDays: Int,
    onToggleWeekDay: (Int) -> Unit,

    monthDays: Int,
    onToggleMonthDay: (Int) -> Unit,

    oneShotHasDate: Boolean,
    targetDate: Long,
    todayMillis: Long,
    tomorrowMillis: Long,
    onPickToday: () -> Unit,
    onPickTomorrow: () -> Unit,
    onPickFixedDate: () -> Unit,
    onPickSomeday: () -> Unit,
    onOpenDatePicker: () -> Unit,

    preview: String,
) {
    Text(
        text = stringResource(R.string.form_recurrence_label),
        style = MaterialTheme.typography.labelMedium,
    )
    // Pairs each recurrence key with its label. The list order fixes the segment order and gives
    // itemShape its index and count, so only the first and last segments get the outer rounded
    // corners.
    val recOptions = listOf(
        "ONE_SHOT" to R.string.form_recurrence_oneshot,
        "DAYS" to R.string.form_recurrence_days,
        "WEEKLY" to R.string.form_recurrence_weekly,
        "MONTHLY" to R.string.form_recurrence_monthly,
    )
    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
        recOptions.forEachIndexed { i, (key, labelRes) ->
            SegmentedButton(
                selected = recurrenceType == key,
                onClick = { onRecurrenceTypeSelected(key) },
                shape = SegmentedButtonDefaults.itemShape(index = i, count = recOptions.size),
                icon = {},
            ) {
                // Segment labels never wrap; a label too long for its segment is cut with an
                // ellipsis.
                Text(
                    text = stringResource(labelRes),
                    softWrap = false,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
    // A recurrenceType outside the four keys shows no editor, only the segmented row and the
    // preview.
    when (recurrenceType) {
        "WEEKLY" -> {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Bit n of weekDays marks the option whose day value is n, so weekDays = 0b101
                // lights days 0 and 2. Each circle takes an equal share of the row, and
                // aspectRatio keeps it square before the circle clip. A tap only reports the day
                // number; the caller must flip the bit.
                weekDayOptions.forEach { (label, day) ->
                    val selected = weekDays shr day and 1 == 1
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .clip(CircleShape)
                            .background(
                                if (selected) MaterialTheme.colorScheme.primaryContainer
                                else MaterialTheme.colorScheme.surfaceVariant
                            )
                            .clickable { onToggleWeekDay(day) },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = label,
                            color = if (selected) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
        "ONE_SHOT" -> {
            // Selection follows these conditions: without a date only Someday is lit. With a date,
            // Today or Tomorrow is lit on an exact millisecond match with todayMillis or
            // tomorrowMillis. Date is lit for any other value, including 0.
            SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                SegmentedButton(
                    selected = oneShotHasDate && targetDate == todayMillis,
                    onClick = onPickToday,
                    shape = SegmentedButtonDefaults.itemShape(index = 0, count = 4),
                    icon = {},
                ) { Text(stringResource(R.string.form_oneshot_today)) }
                SegmentedButton(
                    selected = oneShotHasDate && targetDate == tomorrowMillis,
                    onClick = onPickTomorrow,
                    shape = SegmentedButtonDefaults.itemShape(index = 1, count = 4),
                    icon = {},
                ) { Text(stringResource(R.string.form_oneshot_tomorrow)) }
                SegmentedButton(
                    selected = oneShotHasDate && targetDate != tomorrowMillis && targetDate != todayMillis,
                    onClick = onPickFixedDate,
                    shape = SegmentedButtonDefaults.itemShape(index = 2, count = 4),
                    icon = {},
                ) { Text(stringResource(R.string.form_oneshot_date)) }
                SegmentedButton(
                    selected = !oneShotHasDate,
                    onClick = onPickSomeday,
                    shape = SegmentedButtonDefaults.itemShape(index = 3, count = 4),
                    icon = {},
                ) { Text(stringResource(R.string.form_oneshot_someday)) }
            }
            // The date field appears only while a date is set; a targetDate of 0 or less leaves
            // the field blank instead of formatting it.
            if (oneShotHasDate) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onOpenDatePicker),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The field is read-only with a no-op onValueChange, so its text changes only
                    // when the caller updates targetDate.
                    OutlinedTextField(
                        value = if (targetDate > 0) formatDate(targetDate) else "",
                        onValueChange = { },
                        label = { Text(stringResource(R.string.form_date)) },
                        trailingIcon = { Icon(Icons.Default.DateRange, contentDescription = null) },
                        modifier = Modifier.fillMaxWidth(),
                        readOnly = true,
                    )
                    // This empty box is declared after the text field, so it is drawn above it. It
                    // also matches the field's size, so a tap anywhere on the field reaches
                    // onOpenDatePicker rather than the field itself.
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .clickable(onClick = onOpenDatePicker),
                    )
                }
            }
        }
        "DAYS" -> {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // An edit passes only when every character is a digit and there are at most 4 of
                // them. "12a" and "12345" are dropped and the field keeps its old text. An empty
                // string passes, so the caller can receive "".
                OutlinedTextField(
                    value = intervalText,
                    onValueChange = { raw ->
                        if (raw.length <= 4 && raw.all { c -> c.isDigit() })
                            onIntervalTextChange(raw)
                    },
                    label = { Text(stringResource(R.string.form_interval)) },
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                Text(
                    text = stringResource(R.string.form_interval_unit),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        "MONTHLY" -> {
            // The raw month bit mask and the toggle callback are handed to MonthDayGrid unchanged.
            MonthDayGrid(
                monthDays = monthDays,
                onToggle = onToggleMonthDay,
            )
        }
    }
    // An empty preview hides the tinted box entirely, so when recurrencePreviewText returns "" for
    // incomplete input, no blank banner is left behind.
    if (preview.isNotEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f))
                .padding(horizontal = 12.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = preview,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Builds a one-line summary of a recurrence from the same inputs RecurrencePicker shows. Every
 * phrase comes from resources, and recAnd is the word placed before the last item of a list. It
 * returns "" whenever there is nothing to show, including for unknown types. For DAYS, text that
 * is not a positive integer gives "". "1" gives the every-day string, and "3" goes through the
 * plural resource with 3 as both the count and the format argument.
 */
internal fun recurrencePreviewText(
    resources: Resources,
    locale: Locale,
    recAnd: String,
    recurrenceType: String,
    intervalText: String,
    weekDayOptions: List<Pair<String, Int>>,
    weekDays: Int,
    monthDays: Int,
    oneShotHasDate: Boolean,
    targetDate: Long,
): String = when (recurrenceType) {
    "DAYS" -> intervalText.toIntOrNull()
        ?.takeIf { it > 0 }
        ?.let { n ->
            if (n == 1) resources.getString(R.string.rec_every_day)
            else resources.getQuantityString(R.plurals.rec_every_n_days, n, n)
        }
        ?: ""
    "WEEKLY" -> {
        // A mask with no bits set means no weekday was chosen, so nothing is shown.
        if (weekDays == 0) ""
        else {
            // Keeps the options whose bit is set, in weekDayOptions order rather than bit order.
            // Labels are lowercased with the given locale unless its language is "de", in which
            // case they keep their case.
            val days = weekDayOptions
                .filter { (_, day) -> weekDays shr day and 1 == 1 }
                .map { (l, _) -> if (locale.language == "de") l else l.lowercase(locale) }
            // A single day stands alone; with more, recAnd joins the last one, so ["mon", "wed",
            // "fri"] with recAnd "and" gives "mon, wed and fri". Size 0 can still occur when
            // weekDays only has bits that no option uses, and the template then receives "".
            val joined = when (days.size) {
                0 -> ""
                1 -> days[0]
                else -> "${days.dropLast(1).joinToString(", ")} $recAnd ${days.last()}"
            }
            resources.getString(R.string.rec_preview_weekly, joined)
        }
    }
    "ONE_SHOT" -> {
        when {
            // Someday wins when no date is set. With a date set, a targetDate of 0 or less gives
            // "" rather than a formatted date.
            !oneShotHasDate -> resources.getString(R.string.rec_preview_someday)
            targetDate > 0L -> resources.getString(
                R.string.rec_preview_oneshot_date,
                formatDate(targetDate),
            )
            else -> ""
        }
    }
    "MONTHLY" -> {
        if (monthDays == 0) ""
        else {
            // Bits 1 to 31 stand for those days of the month: day 1 uses the ordinal string and
            // the others use the day format with the number. Bit 0 stands for the last day and is
            // added after the loop, so it always ends the list. For example, monthDays = 0b1011
            // gives first, day 3, then last day.
            val days = buildList {
                for (d in 1..31) {
                    if (monthDays shr d and 1 == 1) {
                        add(
                            if (d == 1) resources.getString(R.string.month_first_ordinal)
                            else resources.getString(R.string.month_day_format, d),
                        )
                    }
                }
                if (monthDays and 1 == 1) add(resources.getString(R.string.month_last_day_short))
            }
            // The join follows the same rule as the weekly case, with size 0 unreachable here
            // because a nonzero mask always adds at least one entry.
            val joined = when (days.size) {
                0 -> ""
                1 -> days[0]
                else -> "${days.dropLast(1).joinToString(", ")} $recAnd ${days.last()}"
            }
            resources.getString(R.string.rec_preview_monthly, joined)
        }
    }
    else -> ""
}

/**
 * Offers the task icons in a grid sized to the available width, with an optional row of frequent
 * icons above it. Both the row and the grid report the chosen key through onSelect.
 */
@Composable
internal fun IconPicker(
    selectedKey: String,
    frequentKeys: List<String> = emptyList(),
    onSelect: (String) -> Unit,
) {
    Text(
        text = stringResource(R.string.form_icon_label),
        style = MaterialTheme.typography.labelMedium,
    )
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // Largeur minimale d'une cellule : libellé le plus long + padding.
        // On mesure chaque label avec le style réellement utilisé dans IconCell, pour
        // que la grille s'adapte au nombre de colonnes que la largeur disponible permet.
        val measurer = rememberTextMeasurer()
        val labelStyle = MaterialTheme.typography.labelSmall
        // Measures each option's label in the labelSmall style that IconCell uses, and keeps the
        // widest width in pixels.
        val maxLabelWidthPx = taskIconOptions.maxOf { option ->
            measurer.measure(stringResource(option.labelResId), labelStyle).size.width
        }
        val density = LocalDensity.current
        val cellPadding = 6.dp
        val cellWidth = with(density) { maxLabelWidthPx.toDp() } + cellPadding
        // Example: a widest label of 70dp gives 76dp cells, and in 360dp, 360 / 76 = 4.7 truncates
        // to 4 columns. The clamp to 1..5 keeps at least one column on a narrow width and never
        // more than five on a wide one.
        val columns = (maxWidth / cellWidth).toInt().coerceIn(1, 5)

        // Icônes fréquentes, dans l'ordre fourni par l'appelant.
        // On affiche une rangée dédiée en haut du picker, calée à droite selon le
        // nombre d'icônes fréquentes. La grille principale reste intacte en dessous.
        val frequentOptions = frequentKeys.mapNotNull { key ->
            taskIconOptions.firstOrNull { it.key == key }
        }

        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Keys with no matching option are dropped by mapNotNull, while repeated keys stay
            // repeated. The row appears only when at least one key matched.
            if (frequentOptions.isNotEmpty()) {
                val header: @Composable () -> Unit = {
                    Icon(
                        imageVector = Icons.Default.History,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // padding counts the free columns to the left of the frequent icons. The header
                // box and the icons together take exactly columns weights, so with 4 columns and 2
                // icons the header takes 2 shares and each icon matches a grid cell's width. With
                // as many icons as columns or more, the header moves above the row and the icons
                // share the row evenly.
                val padding = columns - frequentOptions.size
                // Sans place libre à gauche de la rangée, l'en-tête passe au-dessus.
                if (padding < 1) header()
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (padding >= 1) {
                        Box(modifier = Modifier.weight(padding.toFloat())) { header() }
                    }
                    frequentOptions.forEach { option ->
                        IconCell(
                            modifier = Modifier.weight(1f),
                            option = option,
                            isSelected = option.key == selectedKey,
                            framed = true,
                            onClick = { onSelect(option.key) },
                        )
                    }
                }
            }
            // maxItemsInEachRow wraps the grid after the computed column count, and weight 1
            // splits each row's width among its cells.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                maxItemsInEachRow = columns,
            ) {
                taskIconOptions.forEach { option ->
                    IconCell(
                        modifier = Modifier.weight(1f),
                        option = option,
                        isSelected = option.key == selectedKey,
                        framed = false,
                        onClick = { onSelect(option.key) },
                    )
                }
                // Le modificateur weight sur les enfants dernière ligne ne s'applique
                // qu'aux éléments présents — on complète avec des Spacers pour
                // conserver la même largeur de colonne sur la dernière rangée.
                val lastRowSize = taskIconOptions.size % columns
                // Example: 13 options in 4 columns leave 1 cell in the last row, so 3 weighted
                // spacers follow it. That cell then keeps a quarter of the width instead of
                // filling the whole row.
                if (lastRowSize != 0) {
                    repeat(columns - lastRowSize) {
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

/**
 * Draws one icon tile: an icon above a label of at most two lines, both tinted by selection.
 * Framed tiles add a border and a 2dp gap on each side.
 */
@Composable
private fun IconCell(
    option: TaskIconOption,
    isSelected: Boolean,
    framed: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    val label = stringResource(option.labelResId)
    val shape = RoundedCornerShape(8.dp)
    val container = if (isSelected) MaterialTheme.colorScheme.primaryContainer
        else MaterialTheme.colorScheme.surface
    val tint = if (isSelected) MaterialTheme.colorScheme.primary
        else MaterialTheme.colorScheme.onSurfaceVariant
    // Modifier order matters. The outer padding comes before clip, so the framed gap stays outside
    // the tile. Clip comes before background and clickable, so the fill and touch feedback follow
    // the rounded shape. The inner padding comes last, so the padded area is part of the tap
    // target.
    Column(
        modifier = modifier
            .padding(horizontal = if (framed) 2.dp else 0.dp, vertical = 0.dp)
            .clip(shape)
            .background(container)
            .then(
                if (framed) Modifier.border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
                else Modifier
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The label also serves as the icon's content description.
        Icon(
            imageVector = option.icon,
            contentDescription = label,
            modifier = Modifier.size(28.dp),
            tint = tint,
        )
        Text(
            text = label,
            color = tint,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Shows either a horizontal row of hour chips over hourRange, or, when noSlotLeft is true, a
 * notice that no slot is left today.
 */
@Composable
internal fun NotificationHourPicker(
    hourRange: List<Int>,
    selectedHour: Int,
    noSlotLeft: Boolean,
    listState: LazyListState,
    onSelect: (Int) -> Unit,
) {
    Text(
        text = stringResource(R.string.form_notify_hour_label),
        style = MaterialTheme.typography.labelMedium,
    )
    if (noSlotLeft) {
        Text(
            text = stringResource(R.string.form_notify_no_slot_today),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    } else {
        // The caller owns the scroll state, so the scroll position lives outside this composable
        // and can be read or driven from there.
        LazyRow(
            state = listState,

            contentPadding = PaddingValues(horizontal = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // A chip is lit when its hour equals selectedHour, so a selectedHour outside hourRange
            // lights none. The label is the number with an h suffix (9 shows as "9h"), and each
            // chip is at least 48dp tall however short its label.
            items(hourRange) { hour ->
                val selected = hour == selectedHour
                FilterChip(
                    modifier = Modifier.heightIn(min = 48.dp),
                    selected = selected,
                    onClick = { onSelect(hour) },
                    label = {
                        Text(text = "${hour}h", softWrap = false, maxLines = 1)
                    },
                )
            }
        }
    }
}

/**
 * Lays out the task actions in one row: delete, pause or resume, duplicate and, when showHistory
 * is true, history. Each button only calls its callback.
 */
@Composable
internal fun TaskFormActions(
    isDisabled: Boolean,
    showHistory: Boolean,
    onDelete: () -> Unit,
    onTogglePause: () -> Unit,
    onDuplicate: () -> Unit,
    onShowHistory: () -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onDelete) {
            Icon(
                Icons.Default.Delete,
                contentDescription = stringResource(R.string.cd_delete),
                tint = MaterialTheme.colorScheme.error,
            )
        }
        IconButton(onClick = onTogglePause) {
            // isDisabled swaps the icon, its content description and its tint together. A disabled
            // task shows the play icon with the resume description in a fixed colour; an active
            // one shows the pause icon with the pause description in the theme's outline colour.
            val pauseColor = if (isDisabled) Color(0xFFF57C00) else MaterialTheme.colorScheme.outline
            Icon(
                imageVector = if (isDisabled) Icons.Filled.PlayCircle else Icons.Filled.PauseCircle,
                contentDescription = stringResource(
                    if (isDisabled) R.string.cd_resume else R.string.cd_pause
                ),
                tint = pauseColor,
            )
        }
        IconButton(onClick = onDuplicate) {
            Icon(Icons.Default.ContentCopy, contentDescription = stringResource(R.string.cd_duplicate))
        }
        if (showHistory) {
            IconButton(onClick = onShowHistory) {
                Icon(Icons.Default.History, contentDescription = stringResource(R.string.cd_history))
            }
        }
    }
}
