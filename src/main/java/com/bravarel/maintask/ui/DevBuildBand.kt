package com.bravarel.maintask.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

private val DevOrange = Color(0xFFE65100)

/**
 * Thin orange ribbon that paints the top of the screen — the height of the
 * system status-bar inset — when running a `.dev` build. Renders nothing when
 * the package name does not end with `.dev`.
 */
@Composable
fun DevBuildBand() {
    // Returning early emits no layout node, so non-dev builds reserve no space at the top.
    if (!LocalContext.current.packageName.endsWith(".dev")) return
    // The height follows the status-bar inset, so the band collapses to zero when that inset is
    // zero.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .windowInsetsTopHeight(WindowInsets.statusBars)
            .background(DevOrange)
    )
}
