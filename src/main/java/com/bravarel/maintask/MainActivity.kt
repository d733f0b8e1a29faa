package com.bravarel.maintask

/** Intent extra asking to open the today screen. */
const val OPEN_TODAY_EXTRA = "open_today"

/**
 * Placeholder names must match the argument names declared for this route.
 */
private const val FORM_ROUTE = "taskForm?taskId={taskId}&icon={icon}&shared={shared}"
