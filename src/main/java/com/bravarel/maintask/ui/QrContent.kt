package com.bravarel.maintask.ui

import android.graphics.Bitmap

/** A QR payload text together with an optional photo. */
class QrContent(val payload: String, val photo: Bitmap?)
