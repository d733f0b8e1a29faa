package com.bravarel.maintask.data

import android.content.Context
import android.content.SharedPreferences

/** App settings and counters, kept in the shared "maintask_prefs" file. */
object AppPreference {
    private const val DAY_MS = 86_400_000L
    private const val KEY_COMPLETED_COUNT = "completed_count"
    private const val KEY_COMPLETED_SINCE = "completed_since"
    private const val KEY_RETENTION_DAYS = "retention_days"
    private const val KEY_SWIPE = "swipe_enabled"
    private const val KEY_FIRST_SEEN = "first_seen_at"
    private const val KEY_LAST_BACKUP = "last_backup_at"
    private const val KEY_BACKUP_BANNER_SNOOZED = "backup_banner_snoozed_at"
    private const val KEY_EDIT_SHORTCUT_USES = "edit_shortcut_uses"
    private const val KEY_LAST_SOMEDAY_DIGEST = "last_someday_digest_at"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("maintask_prefs", Context.MODE_PRIVATE)

    /** Counts one completion; the first one also starts the "since" date. */
    fun incrementCompletedCount(context: Context) {
        val p = prefs(context)
        p.edit().putInt(KEY_COMPLETED_COUNT, p.getInt(KEY_COMPLETED_COUNT, 0) + 1).apply()
        if (!p.contains(KEY_COMPLETED_SINCE)) p.edit().putLong(KEY_COMPLETED_SINCE, System.currentTimeMillis()).apply()
    }

    fun decrementCompletedCount(context: Context) {
        val p = prefs(context)
        p.edit().putInt(KEY_COMPLETED_COUNT, (p.getInt(KEY_COMPLETED_COUNT, 0) - 1).coerceAtLeast(0)).apply()
    }

    fun getCompletedCount(context: Context): Int = prefs(context).getInt(KEY_COMPLETED_COUNT, 0)

    /** When counting started, or null before the first completion. */
    fun getCompletedSince(context: Context): Long? =
        prefs(context).takeIf { it.contains(KEY_COMPLETED_SINCE) }?.getLong(KEY_COMPLETED_SINCE, 0L)

    /** Restores the counter from a backup; a null since-date clears it. */
    fun setCompleted(context: Context, count: Int, since: Long?) {
        val edit = prefs(context).edit().putInt(KEY_COMPLETED_COUNT, count)
        if (since != null) edit.putLong(KEY_COMPLETED_SINCE, since) else edit.remove(KEY_COMPLETED_SINCE)
        edit.apply()
    }

    /** Days a done one-shot task stays in the list; 0 keeps it. */
    fun getRetentionDays(context: Context): Int = prefs(context).getInt(KEY_RETENTION_DAYS, 7)

    fun setRetentionDays(context: Context, days: Int) = prefs(context).edit().putInt(KEY_RETENTION_DAYS, days).apply()

    fun isSwipeEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_SWIPE, true)

    fun setSwipeEnabled(context: Context, enabled: Boolean) = prefs(context).edit().putBoolean(KEY_SWIPE, enabled).apply()

    /**
     * The backup banner shows from a week after the first launch, while no backup was exported in
     * the last 30 days and the banner was not put off in that time.
     */
    fun shouldShowBackupReminder(context: Context): Boolean {
        val p = prefs(context)
        val now = System.currentTimeMillis()
        if (!p.contains(KEY_FIRST_SEEN)) p.edit().putLong(KEY_FIRST_SEEN, now).apply()
        return now - p.getLong(KEY_FIRST_SEEN, now) >= 7 * DAY_MS &&
            now - p.getLong(KEY_LAST_BACKUP, 0L) >= 30 * DAY_MS &&
            now - p.getLong(KEY_BACKUP_BANNER_SNOOZED, 0L) >= 30 * DAY_MS
    }

    fun snoozeBackupBanner(context: Context) =
        prefs(context).edit().putLong(KEY_BACKUP_BANNER_SNOOZED, System.currentTimeMillis()).apply()

    fun setBackupDone(context: Context) =
        prefs(context).edit().putLong(KEY_LAST_BACKUP, System.currentTimeMillis()).apply()

    /** The tip about the card's edit shortcut shows until the shortcut has been used once. */
    fun showEditShortcutTip(context: Context): Boolean = prefs(context).getInt(KEY_EDIT_SHORTCUT_USES, 0) == 0

    fun countEditShortcutUse(context: Context) {
        val p = prefs(context)
        p.edit().putInt(KEY_EDIT_SHORTCUT_USES, p.getInt(KEY_EDIT_SHORTCUT_USES, 0) + 1).apply()
    }

    fun getLastSomedayDigestAt(context: Context): Long = prefs(context).getLong(KEY_LAST_SOMEDAY_DIGEST, 0L)

    fun setLastSomedayDigestAt(context: Context, millis: Long) =
        prefs(context).edit().putLong(KEY_LAST_SOMEDAY_DIGEST, millis).apply()
}
