/*
 * Asks the given requester for focus; being suspend, it must be called from a coroutine.
 */
package com.bravarel.maintask.ui

import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestFocusOnStart(focusRequester: FocusRequester) {
    focusRequester.requestFocus()
}
