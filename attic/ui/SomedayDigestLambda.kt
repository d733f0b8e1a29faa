package com.bravarel.maintask.ui

import android.content.Context
import com.bravarel.maintask.data.AppPreference
import com.bravarel.maintask.notification.SomedayDigestChecker
import kotlinx.coroutines.CoroutineScope

/**
 * Réveil manuel du rappel « À faire un jour » : ramène le marqueur de dernière fois 31 jours
 * en arrière puis passe par le checker.
 */
internal class SomedayDigestLambda(private val context: Context) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // 31 days is 2,678,400,000 ms, more than Int can hold, so the 31L keeps the whole product
        // in Long.
        val oneMonthMs = 31L * 24 * 60 * 60 * 1000
        // Moving the marker back makes the checker see more than a month since the last digest.
        AppPreference.setLastSomedayDigestAt(context, System.currentTimeMillis() - oneMonthMs)
        SomedayDigestChecker.checkAndNotify(context)
    }
}
