/*
 * Provides a Comparator that sorts checklist items ascending by position.
 */
package com.bravarel.maintask.viewmodel

import com.bravarel.maintask.data.ChecklistItem

import kotlin.comparisons.compareValues

// Orders checklist items by position
class ChecklistPositionComparator : Comparator<ChecklistItem> {
    /**
     * Equal positions compare as zero.
     */
    override fun compare(a: ChecklistItem, b: ChecklistItem) = compareValues(a.position, b.position)
}
