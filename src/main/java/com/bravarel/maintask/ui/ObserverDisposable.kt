/*
 * Removes a lifecycle observer from its owner's lifecycle when the enclosing Compose disposable
 * effect ends.
 */
package com.bravarel.maintask.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(private val lifecycleOwner: LifecycleOwner, private val obs: LifecycleEventObserver) : DisposableEffectResult {
    override fun dispose() { lifecycleOwner.lifecycle.removeObserver(obs) }
}
