/*
 * Turns a light/dark colour pair into a Glance ColorProvider according to ThemeMode. The fixed
 * widget colours and each task's status colour all go through this one choice.
 */
package com.bravarel.maintask.widget

import androidx.compose.ui.graphics.Color
import androidx.glance.color.ColorProvider
import androidx.glance.unit.ColorProvider
import com.bravarel.maintask.data.Task
import com.bravarel.maintask.ui.theme.StatusColors
import com.bravarel.maintask.ui.theme.ThemeMode

// The in-app ThemePreference is applied by hand: SYSTEM follows the device's
// night mode; LIGHT/DARK pin the widget to the matching branch.
internal class WidgetPalette(private val mode: ThemeMode) {
    fun pick(light: Color, dark: Color): ColorProvider = when (mode) {
        ThemeMode.SYSTEM -> ColorProvider(day = light, night = dark)
        ThemeMode.LIGHT -> ColorProvider(light)
        ThemeMode.DARK -> ColorProvider(dark)
    }

    /**
     * Each getter builds a new provider on every read. Each pair passes the light colour first and
     * the dark colour second.
     */
    val background: ColorProvider get() = pick(Color(0xFFF5F5F5), Color(0xFF1E1E1E))

    val text: ColorProvider get() = pick(Color(0xFF333333), Color(0xFFEEEEEE))

    val sub: ColorProvider get() = pick(Color(0xFF555555), Color(0xFFBBBBBB))

    val divider: ColorProvider get() = pick(Color(0xFFDDDDDD), Color(0xFF3A3A3A))

    /**
     * The same StatusColors lookup is made with dark false and with dark true, so the status
     * colour also switches with the mode.
     */
    fun status(task: Task): ColorProvider =
        pick(StatusColors.textColorForTask(task, dark = false), StatusColors.textColorForTask(task, dark = true))
}
