/*
 * Renders a task as a list card, either plain or wrapped in swipe gestures, where swiping right
 * marks it done and swiping left opens the snooze dialog. The public TaskCard with swipeEnabled
 * picks a path. It either calls SwipeableTaskCard, which wraps the detailed TaskCard overload in a
 * SwipeToDismissBox, or calls that overload directly. The swipe callback only fires handlers and
 * always refuses the dismissal, so the card springs back. taskStatusColor chooses the colour of
 * the left status band, and the detailed card briefly tints itself when highlighted becomes true.
 */
package com.bravarel.maintask.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Notes
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Snooze
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bravarel.maintask.R
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.data.getDaysRemaining
import com.bravarel.maintask.data.isOneShotDone
import com.bravarel.maintask.data.recurrenceLabel
import com.bravarel.maintask.data.statusLabel
import kotlinx.coroutines.delay

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SwipeableTaskCard(
    task: Task,
    onMarkDone: () -> Unit,
    onEdit: () -> Unit,
    onSnoozeDialog: (() -> Unit)?,
    doneToday: Boolean = false,
    hasChecklist: Boolean = false,
    highlighted: Boolean = false,
    onEditIcon: (() -> Unit)? = null,
) {
    // Swipe-to-done needs a task that is not a finished one-shot and was not already done today.
    // Swipe-to-snooze is never offered for one-shot tasks, even though the detailed card can still
    // show a snooze button for them.
    val canDone = !isOneShotDone(task) && !doneToday
    // Report par swipe seulement à partir de la veille de l'échéance
    val canSnooze = onSnoozeDialog != null && !isOneShotDone(task)
        && task.recurrenceType != "ONE_SHOT" && getDaysRemaining(task) <= 1

    // Garde-fou : ignorer les confirmValueChange rapprochés
    val lastValueChangeMs = remember { mutableLongStateOf(0L) }
    // The swipe state keeps its first callback, so it reads the current flags and handlers.
    val currentCanDone by rememberUpdatedState(canDone)
    val currentCanSnooze by rememberUpdatedState(canSnooze)
    val currentOnMarkDone by rememberUpdatedState(onMarkDone)
    val currentOnSnoozeDialog by rememberUpdatedState(onSnoozeDialog)

    // The callback always returns false, so the box never stays dismissed and the card slides back
    // after every swipe. The swipe only triggers a side effect. A second accepted change within
    // 600 ms of the last one is rejected. The timestamp is written only when an action fires, so a
    // swipe toward a disabled side does not restart the window. For example, a done at t=1000
    // followed by another at t=1400 gives elapsed 400, so the second is ignored, while one at
    // t=1700 fires. A swipe counts once it passes 40% of the width, for example 160 px on a 400 px
    // card.
    val dismissState = rememberSwipeToDismissBoxState(
        confirmValueChange = { value ->
            val now = System.currentTimeMillis()
            val elapsed = now - lastValueChangeMs.longValue
            if (elapsed < 600) return@rememberSwipeToDismissBoxState false // ignorer doublon
            when {
                // The when has no else branch, so Settled or a disabled direction falls through to
                // the final false without calling anything.
                value == SwipeToDismissBoxValue.StartToEnd && currentCanDone -> {
                    lastValueChangeMs.longValue = now
                    currentOnMarkDone()
                }
                value == SwipeToDismissBoxValue.EndToStart && currentCanSnooze -> {
                    lastValueChangeMs.longValue = now
                    currentOnSnoozeDialog?.invoke()
                }
            }
            false
        },
        positionalThreshold = { totalDistance -> totalDistance * 0.4f },
    )

    // The enable flags use the live canDone and canSnooze values, so a side that is not allowed
    // cannot be dragged at all. The background is drawn from the state's targetValue.
    SwipeToDismissBox(
        state = dismissState,
        backgroundContent = { SwipeBackground(dismissState.targetValue) },
        enableDismissFromStartToEnd = canDone,
        enableDismissFromEndToStart = canSnooze,
    ) {
        // No onRestore or onDelete is passed here, so the trailing button of a swipeable card is
        // either mark-done or nothing.
        TaskCard(
            task = task,
            onMarkDone = onMarkDone,
            onEdit = onEdit,
            onSnooze = onSnoozeDialog,
            doneToday = doneToday,
            hasChecklist = hasChecklist,
            highlighted = highlighted,
            onEditIcon = onEditIcon,
        )
    }
}

/**
 * Draws nothing when Settled. Otherwise it fills the area behind the card with a colour and places
 * an icon at the side the swipe came from: a check at the start for done, an alarm at the end for
 * snooze. The 12 dp horizontal padding and the card-shape clip match the card's own padding and
 * shape, so the colour sits exactly behind the card.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SwipeBackground(targetValue: SwipeToDismissBoxValue) {
    if (targetValue == SwipeToDismissBoxValue.Settled) return
    val isDone = targetValue == SwipeToDismissBoxValue.StartToEnd
    val color = if (isDone) Color(0xFF4CAF50) else Color(0xFFF57C00)
    val alignment = if (isDone) Alignment.CenterStart else Alignment.CenterEnd
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 12.dp)
            .clip(CardDefaults.shape)
            .background(color),
        contentAlignment = alignment,
    ) {
        Icon(
            imageVector = if (isDone) Icons.Filled.CheckCircle else Icons.Filled.Alarm,
            contentDescription = null,
            modifier = Modifier.padding(horizontal = 16.dp),
            tint = Color.White,
        )
    }
}

/**
 * The list's card. The swipe setting picks the swipeable card; a done card, which offers delete,
 * is never swipeable. [onClick] opens the task and [onEdit] is the icon's edit shortcut.
 */
@Composable
fun TaskCard(
    task: Task,
    hasChecklist: Boolean,
    onClick: () -> Unit,
    onDone: () -> Unit = {},
    onSnooze: (() -> Unit)? = null,
    onEdit: (() -> Unit)? = null,
    onDelete: (() -> Unit)? = null,
    swipeEnabled: Boolean,
    doneToday: Boolean = false,
    highlighted: Boolean = false,
) {
    // The named arguments onMarkDone and onEdit resolve to the detailed overload rather than back
    // to this function. Neither branch passes onRestore, so the restore button cannot appear
    // through this entry point.
    if (swipeEnabled && onDelete == null) {
        SwipeableTaskCard(task, onMarkDone = onDone, onEdit = onClick, onSnoozeDialog = onSnooze, doneToday = doneToday,
            hasChecklist = hasChecklist, highlighted = highlighted, onEditIcon = onEdit)
    } else {
        TaskCard(task, onMarkDone = onDone, onEdit = onClick, onSnooze = onSnooze, doneToday = doneToday,
            hasChecklist = hasChecklist, highlighted = highlighted, onEditIcon = onEdit, onDelete = onDelete)
    }
}

/**
 * The first matching branch wins. A disabled task takes its colour before anything else, then a
 * finished one-shot, then a one-shot with targetDate 0. Only after those does the days count
 * decide: negative, zero, 1 to 3, or more, for example -1 goes to the overdue branch and 2 to the
 * 1 to 3 branch. getDaysRemaining is computed even when an earlier branch returns.
 */
fun taskStatusColor(task: Task): Color {
    val days = getDaysRemaining(task)
    return when {
        task.isDisabled                                    -> Color(0xFF9E9E9E)
        isOneShotDone(task)                                  -> Color(0xFF66BB6A)
        task.recurrenceType == "ONE_SHOT" && task.targetDate == 0L -> Color(0xFF78909C)
        days < 0                                             -> Color(0xFF7E57C2)
        days == 0                                            -> Color(0xFF1E88E5)
        days <= 3                                            -> Color(0xFFC6892E)
        else                                                 -> Color(0xFF43A047)
    }
}

/**
 * The detailed card: a status band, the task icon (tappable when onEditIcon is given), the title
 * with status and recurrence lines, small indicator icons, an optional snooze button and one
 * trailing action. It also runs a short highlight animation keyed on highlighted.
 */
@Composable
fun TaskCard(
    task: Task,
    onMarkDone: () -> Unit,
    onEdit: () -> Unit,
    onSnooze: (() -> Unit)?,
    doneToday: Boolean = false,
    onRestore: (() -> Unit)? = null,
    hasChecklist: Boolean = false,
    highlighted: Boolean = false,
    onEditIcon: (() -> Unit)? = null,
    onDelete: (() -> Unit)? = null,
) {
    val context = LocalContext.current
    // Animation de surbrillance
    val highlightAnim = remember { Animatable(0f) }
    // Keyed on highlighted, so turning it on jumps to full tint, holds for 400 ms, then fades over
    // 1600 ms, about 2 s in total. Turning it off cancels a running fade and snaps back to 0.
    // Staying true across recompositions does not replay the effect.
    LaunchedEffect(highlighted) {
        if (highlighted) {
            highlightAnim.snapTo(1f)
            delay(400)
            highlightAnim.animateTo(0f, tween(1600))
        } else {
            highlightAnim.snapTo(0f)
        }
    }
    val baseColor = CardDefaults.cardColors().containerColor
    // The highlight target is 30% of the way from the card colour to primary. cardColor then moves
    // from base toward that target by the animation value, so the card reaches 30% primary at
    // value 1 and 15% at value 0.5.
    val highlightColor = lerp(baseColor, MaterialTheme.colorScheme.primary, 0.3f)
    val cardColor = lerp(baseColor, highlightColor, highlightAnim.value)
    val statusColor = taskStatusColor(task)
    val timeLabel = statusLabel(task, context)
    val recurrenceLabel = recurrenceLabel(task, context)

    // Disabled tasks and finished one-shots are drawn at half opacity. A tap anywhere on the card
    // calls onEdit, which is the open-task action from the public entry point.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .alpha(if (task.isDisabled || isOneShotDone(task)) 0.5f else 1f)
            .clickable(onClick = onEdit),
        colors = CardDefaults.cardColors(containerColor = cardColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        // IntrinsicSize.Min gives the row a definite height, from the text column with at least 72
        // dp, so the 6 dp status band can fill that full height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 72.dp)
                .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Bande de statut
            Box(
                modifier = Modifier
                    .width(6.dp)
                    .fillMaxHeight()
                    .background(statusColor),
            )
            // Icône cliquable pour modifier
            if (onEditIcon != null) {
                // With onEditIcon the 28 dp icon sits inside an IconButton, which supplies its own
                // touch area, so only 4 dp spacers are used. The else branch shows the same icon,
                // not tappable and with no label, between 14 dp spacers.
                Spacer(Modifier.width(4.dp))
                IconButton(onClick = onEditIcon) {
                    Icon(
                        imageVector = taskIcon(task.iconKey),
                        contentDescription = stringResource(R.string.action_edit),
                        modifier = Modifier.size(28.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
                Spacer(Modifier.width(4.dp))
            } else {
                Spacer(Modifier.width(14.dp))
                Icon(
                    imageVector = taskIcon(task.iconKey),
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.width(14.dp))
            }
            // Colonne texte
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = task.title,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = timeLabel,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                if (recurrenceLabel != null) {
                    Text(
                        text = recurrenceLabel,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                    )
                }
            }
            // Indicateurs note / checklist / fichier
            Row(
                modifier = Modifier.padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // All three indicators are hidden for a finished one-shot task. The checklist
                // indicator depends on the caller's hasChecklist flag rather than on task data.
                if (!isOneShotDone(task) && task.note.isNotEmpty()) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.Notes,
                        contentDescription = stringResource(R.string.cd_note),
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.outline,
                    )
                }
                if (!isOneShotDone(task) && hasChecklist) {
                    Icon(
                        imageVector = Icons.Filled.Checklist,
                        contentDescription = stringResource(R.string.cd_checklist),
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.outline,
                    )
                }
                if (!isOneShotDone(task) && task.attachmentFileName != null) {
                    Icon(
                        imageVector = Icons.Filled.AttachFile,
                        contentDescription = stringResource(R.string.cd_attachment),
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.outline,
                    )
                }
            }
            // Bouton de report
            if (onSnooze != null && !task.isDisabled && !isOneShotDone(task)) {
                // Unlike the swipe, this button appears for any active task with a snooze handler,
                // one-shot or not, and whatever the days remaining.
                IconButton(onClick = onSnooze) {
                    Icon(
                        imageVector = Icons.Filled.Snooze,
                        contentDescription = stringResource(R.string.cd_snooze),
                    )
                }
            }
            // Only one trailing action is shown. An active task gets mark-done, which stays
            // visible but is disabled and greyed once doneToday is true. Otherwise delete is shown
            // if given, else restore if given, else nothing, so delete takes priority over
            // restore.
            if (!isOneShotDone(task) && !task.isDisabled) {
                IconButton(
                    onClick = onMarkDone,
                    enabled = !doneToday,
                ) {
                    Icon(
                        imageVector = Icons.Filled.CheckCircle,
                        contentDescription = stringResource(R.string.cd_mark_done),
                        modifier = Modifier.size(32.dp),
                        tint = if (doneToday) MaterialTheme.colorScheme.outline
                               else MaterialTheme.colorScheme.primary,
                    )
                }
            } else if (onDelete != null) {
                IconButton(onClick = onDelete) {
                    Icon(Icons.Filled.Delete, stringResource(R.string.cd_delete), tint = MaterialTheme.colorScheme.error)
                }
            } else if (onRestore != null) {
                IconButton(onClick = onRestore) {
                    Icon(
                        imageVector = Icons.Filled.Restore,
                        contentDescription = stringResource(R.string.cd_restore),
                        modifier = Modifier.size(32.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            // Keeps a small gap after the trailing button, or after the indicators when there is
            // no button.
            Spacer(Modifier.width(4.dp))
        }
    }
}
