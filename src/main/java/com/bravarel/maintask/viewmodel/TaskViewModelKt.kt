/*
 * Defines a shared age threshold of one day in milliseconds.
 */
package com.bravarel.maintask.viewmodel

/**
 * 24 × 60 × 60,000 = 86,400,000 ms.
 */
internal const val ORPHAN_MIN_AGE_MS = 24 * 60 * 60_000L
