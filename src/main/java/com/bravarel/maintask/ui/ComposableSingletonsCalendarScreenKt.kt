/*
 * Provides reusable composable lambdas for the calendar screen: its title, a back arrow and
 * chevrons for stepping between months. Each is built once when the object initializes, so using
 * it as a slot yields the same instance across recompositions.
 */
package com.bravarel.maintask.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.bravarel.maintask.R

@Suppress("ktlint")
internal object ComposableSingletonsCalendarScreenKt {
  public val title: @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.menu_calendar))
  }

  /**
   * stringResource resolves cd_back during composition, so the description follows the current
   * locale.
   */
  public val backIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.cd_back),
        tint = MaterialTheme.colorScheme.onPrimaryContainer,
      )
  }

  /**
   * With a null description this icon announces nothing to screen readers, so any label for the
   * previous-month control has to come from the element that hosts it.
   */
  public val previousMonthIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Filled.ChevronLeft,
        contentDescription = null,
      )
  }

  public val nextMonthIcon: @Composable () -> Unit = @Composable {
    Icon(
        imageVector = Icons.Filled.ChevronRight,
        contentDescription = null,
      )
  }
}
