package com.bravarel.maintask.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * An icon choice for a task: its stored key, the icon and its label resource.
 */
data class TaskIconOption(val key: String, val icon: ImageVector, val labelResId: Int)
