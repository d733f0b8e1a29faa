package com.bravarel.maintask.ui

/**
 * Whether a camera is available, plus the photo import actions ("Take a picture" / "Choose image").
 */
class QrScanner(
    val hasCamera: Boolean,
    val takePhoto: () -> Unit,
    val pickImage: () -> Unit
)
