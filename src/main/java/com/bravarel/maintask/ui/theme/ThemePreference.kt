/*
 * Stores the theme and the light/dark mode as enum names in private SharedPreferences and offers a
 * one-off read, a write and a live stream. get decodes the stored strings through ThemeRules.read
 * and falls back to Azure and system mode wherever that yields null. flow re-runs get whenever
 * either key changes, so collectors always receive a fully resolved ThemeChoice.
 */
package com.bravarel.maintask.ui.theme

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

object ThemePreference {
    const val PREF_NAME = "maintask_prefs"
    private const val KEY_THEME = "app_theme"
    private const val KEY_MODE = "app_theme_mode"

    fun get(context: Context): ThemeChoice {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val rawTheme = prefs.getString(KEY_THEME, null)
        val (theme, mode) = ThemeRules.read(rawTheme, prefs.getString(KEY_MODE, null))
        val choice = ThemeChoice(theme = theme ?: AppTheme.AZURE_CLAIR, mode = mode ?: ThemeMode.SYSTEM)
        // Persists the resolved choice when the stored theme is NUIT_ELECTRIQUE.
        if (rawTheme == "NUIT_ELECTRIQUE") set(context, choice)
        return choice
    }

    fun set(context: Context, choice: ThemeChoice) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_THEME, choice.theme.name)
            .putString(KEY_MODE, choice.mode.name)
            .apply()
    }

    /**
     * Registering before the first send means no change in between is lost; awaitClose keeps the
     * listener strongly referenced, which matters because SharedPreferences holds listeners
     * weakly, and it removes the listener when collection is cancelled.
     */
    fun flow(context: Context): Flow<ThemeChoice> = callbackFlow {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY_MODE || key == KEY_THEME) {
                trySend(get(context))
            }
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        trySend(get(context))
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }
}
