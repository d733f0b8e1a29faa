package com.bravarel.maintask.ui

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/**
 * A no-op LifecyclePauseOrDisposeEffectResult since this effect doesn't have any pause-specific
 * work to do.
 */
internal class PauseOrDisposeEffectResult(private val scope: LifecycleResumePauseEffectScope) :
    LifecyclePauseOrDisposeEffectResult {
    /**
     * Nothing runs on pause or dispose, so repeated calls have no effect.
     */
    override fun runPauseOrOnDisposeEffect() {
        // No pause work needed
    }
}
