/*
 * Holds one checklist entry: a key, its label, and whether it is checked.
 */
package com.bravarel.maintask.ui

data class FormChecklistItem(
    val key: Int,
    val label: String,
    val isChecked: Boolean
)
