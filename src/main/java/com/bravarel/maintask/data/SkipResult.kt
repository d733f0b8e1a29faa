/*
 * Bundles two Task snapshots, before and after, with a list of integer item ids.
 */
package com.bravarel.maintask.data

data class SkipResult(
    val before: Task,
    val after: Task,
    val checkedItemIds: List<Int>
)
