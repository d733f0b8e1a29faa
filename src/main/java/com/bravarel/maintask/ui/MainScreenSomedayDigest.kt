package com.bravarel.maintask.ui

import android.content.Context
import com.bravarel.maintask.data.AppPreference
import com.bravarel.maintask.notification.SomedayDigestChecker

internal suspend fun forceSomedayDigest(context: Context) {
    // Backdate the last digest by 31 days so the checker fires now.
    AppPreference.setLastSomedayDigestAt(
        context,
        System.currentTimeMillis() - 2678400000L
    )
    // This runs after the backdated write above, so the checker reads the older timestamp.
    SomedayDigestChecker.checkAndNotify(context)
}
