package com.bravarel.maintask.backup

import java.io.File
import java.io.IOException

/** The file is no backup, or breaks a size limit. */
class InvalidBackupException(message: String) : IOException(message)

/** The backup was written by a newer version of the app. */
class UnsupportedBackupVersionException(val version: Int) : IOException("Unsupported backup version $version")

/** The attachment names taken from an archive, and the files that this extraction created. */
data class ExtractResult(val extracted: Set<String>, val written: List<File>)
