/*
 * A shared zero-argument action whose invoke does nothing and returns Unit.
 */
package com.bravarel.maintask.ui

private object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
