/*
 * Holds fixed composable lambdas for the About screen: a title text, a back-arrow icon and the
 * inner content of a support button. Each value is created once with the object and reused, so a
 * caller passing it as a slot gets the same lambda instance on every recomposition.
 */
package com.bravarel.maintask.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.LocalCafe
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bravarel.maintask.R

@Suppress("ktlint")
internal object ComposableSingletonsAboutScreenKt {
  public val title: @Composable () -> Unit = @Composable {
    Text(stringResource(R.string.about_title))
  }

  public val backIcon: @Composable () -> Unit = @Composable {
    // The tint is read from the current MaterialTheme each time the lambda runs, so a theme change
    // recolors the arrow without rebuilding this value.
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.cd_back),
        tint = MaterialTheme.colorScheme.onPrimaryContainer,
      )
  }

  /**
   * The RowScope receiver means this can only be invoked inside a row-like slot; the icon, an 8dp
   * spacer and the label are placed in that order along the row.
   */
  public val kofiButtonContent: @Composable RowScope.() -> Unit = @Composable {
    // With a null description the icon is not announced on its own, and the text label beside it
    // carries the meaning.
    Icon(
        imageVector = Icons.Filled.LocalCafe,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
      )
    Spacer(Modifier.width(8.dp))
    Text(stringResource(R.string.about_kofi_btn))
  }
}
