package com.bravarel.maintask

import android.net.Uri

/** Content received through a share intent. */
internal class IncomingShare(
	val text: String?,
	val subject: String?,
	val image: Uri?,
)
