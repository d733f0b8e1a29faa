/*
 * A callable that does nothing when invoked and returns Unit.
 */
package com.bravarel.maintask.ui

private class MainScreenResumedAction : () -> Unit { override fun invoke() {} }
