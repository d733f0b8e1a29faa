package com.bravarel.maintask.backup

import java.io.File

/** A backup copied to the cache and checked, waiting for the user's confirmation. */
data class ImportPreview(val archive: File, val taskCount: Int)
