package com.bravarel.maintask.data

/** A draft checklist point: its label and checked state. */
data class DraftItem(val label: String, val checked: Boolean)
