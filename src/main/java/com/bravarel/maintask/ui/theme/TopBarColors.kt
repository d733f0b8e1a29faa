package com.bravarel.maintask.ui.theme

import androidx.compose.ui.graphics.Color

/** Colours of a theme's top bar: its gradient ([start] to [end]), its title and icons, and the FAB. */
data class TopBarColors(
    val start: Color,
    val end: Color,
    val title: Color,
    val fab: Color,
    val fabContent: Color,
) {
    companion object {
        /** The palettes of Color.kt name the same five colours after the bar's parts. */
        operator fun invoke(
            containerColor: Color,
            contentColor: Color,
            iconColor: Color,
            menuContainerColor: Color,
            menuContentColor: Color,
        ): TopBarColors = TopBarColors(
            start = containerColor,
            end = contentColor,
            title = iconColor,
            fab = menuContainerColor,
            fabContent = menuContentColor,
        )
    }
}
