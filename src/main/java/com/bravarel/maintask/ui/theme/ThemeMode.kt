/*
 * Says whether dark mode follows the system or is forced light or dark.
 */
package com.bravarel.maintask.ui.theme

enum class ThemeMode { SYSTEM, LIGHT, DARK }
