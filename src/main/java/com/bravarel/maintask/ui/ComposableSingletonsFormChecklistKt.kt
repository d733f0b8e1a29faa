/*
 * Supplies fixed composable pieces for a checklist form: hint text for an item field, a close icon
 * for removing an item, and up and down arrows for reordering. Each lambda lives in the object and
 * is reused, so callers get one stable instance per value rather than a new lambda on each
 * composition.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bravarel.maintask.R

@Suppress("ktlint")
internal object ComposableSingletonsFormChecklistKt {
  public val itemHint: @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.form_checklist_item_hint))
  }

  public val removeIcon: @Composable () -> Unit = @Composable {
    // Drawn at 18dp with the onSurfaceVariant tint, so it appears smaller and more muted than the
    // 30dp move arrows below.
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = stringResource(R.string.cd_remove_checklist_item),
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
      )
  }

  /**
   * Unlike the remove icon, the move arrows set no tint and so use Icon's default of the
   * surrounding content color, and each carries its own description string.
   */
  public val moveUpIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Filled.KeyboardArrowUp,
        contentDescription = stringResource(R.string.cd_move_up),
        modifier = Modifier.size(30.dp),
      )
  }

  public val moveDownIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Filled.KeyboardArrowDown,
        contentDescription = stringResource(R.string.cd_move_down),
        modifier = Modifier.size(30.dp),
      )
  }
}
