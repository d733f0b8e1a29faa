package com.bravarel.maintask.data

import java.io.File

/** Checks on stored attachment names, which must stay flat file names inside their folder. */
object AttachmentPaths {
    private val SAFE = Regex("^[A-Za-z0-9._-]{1,128}$")

    /** A plain file name: no separator, no "." or "..". */
    fun isSafeName(name: String): Boolean = SAFE.matches(name) && name != "." && name != ".."

    /** [dir]/[name], refusing any name that would leave [dir]. */
    fun resolveInside(dir: File, name: String): File {
        require(isSafeName(name)) { "Unsafe attachment name: $name" }
        val file = File(dir, name)
        require(file.canonicalFile.parentFile == dir.canonicalFile) { "Attachment outside its folder: $name" }
        return file
    }
}
