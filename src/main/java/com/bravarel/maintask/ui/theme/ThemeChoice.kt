package com.bravarel.maintask.ui.theme

/** Thème actif = famille de couleurs ([AppTheme]) × mode d'affichage
 *  ([ThemeMode]). */
data class ThemeChoice(
    val theme: AppTheme = AppTheme.AZURE_CLAIR,
    val mode: ThemeMode = ThemeMode.SYSTEM,
)
