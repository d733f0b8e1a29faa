package com.bravarel.maintask.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import com.bravarel.maintask.R

/**
 * Launch an [ActivityResultLauncher], but never crash if no app can handle the implicit
 * intent; a toast is shown instead. Returns true when launched.
 */
fun <I> ActivityResultLauncher<I>.launchOrToast(context: Context, input: I): Boolean =
    try {
        launch(input)
        true
    } catch (e: ActivityNotFoundException) {
        // Only ActivityNotFoundException is caught; any other launch failure still propagates.
        Toast.makeText(context, context.getString(R.string.toast_no_app), Toast.LENGTH_SHORT).show()
        false
    }
