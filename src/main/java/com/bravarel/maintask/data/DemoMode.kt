/*
 * Stores one demo-mode flag in private SharedPreferences; isActive reads it and setActive
 * overwrites it, so both must use the same file name and key.
 */
package com.bravarel.maintask.data

import android.content.Context

/**
 * A simple, synchronous "demo mode" switch persisted in SharedPreferences.
 */
object DemoMode {

    private const val PREF_NAME = "maintask_prefs"
    private const val KEY_ACTIVE = "demo_mode_active"

    /**
     * Returns false until setActive has stored a value.
     */
    fun isActive(context: Context): Boolean =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_ACTIVE, false)

    fun setActive(context: Context, active: Boolean) {
        // apply() updates the in-memory value at once, so a following isActive sees it, while the
        // disk write runs in the background.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ACTIVE, active)
            .apply()
    }
}
