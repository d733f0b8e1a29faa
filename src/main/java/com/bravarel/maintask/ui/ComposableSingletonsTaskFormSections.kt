/*
 * Holds fixed composable lambdas for a form: text labels, icons and the inner content of
 * attachment buttons. Each lambda is created once and stored in a field of this object, so callers
 * that pass one of them as a slot always get the same instance. Text comes from string resources,
 * which are read each time the lambda composes, and colours and type come from the current
 * MaterialTheme. The fields hold no mutable state and can be used in any order.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bravarel.maintask.R

// Objet singleton pour conserver les expressions lambda @Composable du formulaire
@Suppress("ObjectPropertyName", "TopLevelPropertyNaming")
internal object ComposableSingletonsTaskFormSections {

    /**
     * Composes nothing, so a slot that needs a non-null lambda stays empty; placeholderAt231,
     * placeholderAt237, placeholderAt243 and placeholderAt249 behave the same way.
     */
    @JvmField
    internal val placeholderAt171: @Composable () -> Unit = {
        // Empty placeholder
    }

    /**
     * Shows the interval label as plain Text with default styling and no line limit.
     */
    @JvmField
    internal val intervalLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.form_interval_label))
    }

    @JvmField
    internal val placeholderAt231: @Composable () -> Unit = {
        // Empty placeholder
    }

    /**
     * maxLines of 1 with softWrap off keeps this label on a single line, and text wider than its
     * space ends in an ellipsis instead of making the row taller.
     */
    @JvmField
    internal val oneShotTodayText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.form_oneshot_today),
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis
        )
    }

    @JvmField
    internal val placeholderAt237: @Composable () -> Unit = {
        // Empty placeholder
    }

    /**
     * Follows the same single-line and ellipsis rule as oneShotTodayText.
     */
    @JvmField
    internal val oneShotTomorrowText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.form_oneshot_tomorrow),
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis
        )
    }

    @JvmField
    internal val placeholderAt243: @Composable () -> Unit = {
        // Empty placeholder
    }

    /**
     * Follows the same single-line and ellipsis rule as oneShotTodayText.
     */
    @JvmField
    internal val oneShotFixedDateText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.form_oneshot_fixed_date),
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis
        )
    }

    @JvmField
    internal val placeholderAt249: @Composable () -> Unit = {
        // Empty placeholder
    }

    /**
     * Follows the same single-line and ellipsis rule as oneShotTodayText.
     */
    @JvmField
    internal val oneShotSomedayText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.form_oneshot_someday),
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis
        )
    }

    @JvmField
    internal val dueDateLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.form_due_date_label))
    }

    /**
     * A null contentDescription means accessibility services treat this icon as decorative and do
     * not announce it.
     */
    @JvmField
    internal val dateRangeIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.DateRange, contentDescription = null)
    }

    /**
     * Centres the icon and the text vertically and puts exactly 4 dp between them.
     */
    @JvmField
    internal val frequentIntervalRow: @Composable () -> Unit = {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // A fixed size of 16 dp and the onSurfaceVariant tint keep the icon at a small scale
            // and in the same colour as the text beside it.
            Icon(
                imageVector = Icons.Filled.History,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // labelMedium with onSurfaceVariant gives this text lower emphasis than the default
            // body style.
            Text(
                text = stringResource(R.string.form_icon_frequent),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }

    /**
     * Unlike the decorative icons here, this one has a content description, so screen readers can
     * announce the action. The error tint sets it apart from the outline-tinted duplicate and
     * history icons.
     */
    @JvmField
    internal val deleteActionIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = stringResource(R.string.cd_delete),
            tint = MaterialTheme.colorScheme.error
        )
    }

    @JvmField
    internal val duplicateActionIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ContentCopy,
            contentDescription = stringResource(R.string.cd_duplicate),
            tint = MaterialTheme.colorScheme.outline
        )
    }

    @JvmField
    internal val historyActionIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.History,
            contentDescription = stringResource(R.string.cd_history),
            tint = MaterialTheme.colorScheme.outline
        )
    }

    /**
     * The RowScope receiver lets this be passed as row content, such as a button body. It lays out
     * an 18 dp icon, an 8 dp gap and one line of text that ends in an ellipsis when it is too
     * long.
     */
    @JvmField
    internal val galleryButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.PhotoLibrary, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.form_attachment_gallery),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }

    @JvmField
    internal val cameraButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.PhotoCamera, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(R.string.form_attachment_camera),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }

    /**
     * Uses a 6 dp gap instead of 8 dp, and its text has no line limit, so a long translation can
     * wrap.
     */
    @JvmField
    internal val removeAttachmentButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Delete, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text(stringResource(R.string.form_attachment_remove))
    }
}
