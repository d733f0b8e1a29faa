package com.bravarel.maintask.ui.theme

/** Reading the saved theme, and when it is dark. */
object ThemeRules {
    /**
     * The stored names as a theme and a mode, null where unknown. The retired "NUIT_ELECTRIQUE"
     * theme reads as Cobalt in dark mode, unless a mode was saved.
     */
    fun read(rawTheme: String?, rawMode: String?): Pair<AppTheme?, ThemeMode?> {
        val mode = ThemeMode.entries.firstOrNull { it.name == rawMode }
        if (rawTheme == "NUIT_ELECTRIQUE") return AppTheme.COBALT_PRO to (mode ?: ThemeMode.DARK)
        return AppTheme.entries.firstOrNull { it.name == rawTheme } to mode
    }

    fun isDark(mode: ThemeMode, systemDark: Boolean): Boolean = when (mode) {
        ThemeMode.SYSTEM -> systemDark
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
}
