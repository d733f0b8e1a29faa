/*
 * Shows the app name, the installed version and the completed-task count, plus buttons that hand
 * off to other apps: a web page, a share sheet and a mail composer. Each button goes through open,
 * which turns a missing handler into a toast instead of a crash. Values read from the package
 * manager and AppPreference are remembered, so they are read once while the screen stays in
 * composition.
 */
package com.bravarel.maintask.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bravarel.maintask.R
import com.bravarel.maintask.data.AppPreference
import com.bravarel.maintask.ui.theme.LocalTopBarColors
import com.bravarel.maintask.ui.theme.topBarAppColors
import com.bravarel.maintask.ui.theme.topBarBackground

/** Starts another app, or says that none can. */
private fun open(context: Context, intent: Intent) {
    // startActivity throws ActivityNotFoundException when no installed app accepts the intent;
    // other exceptions pass through.
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, R.string.toast_no_app, Toast.LENGTH_SHORT).show()
    }
}

/** The version, how many tasks were completed (and since when), and links to other apps. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // versionName may be null or the lookup may throw; both cases show "?".
    val version = remember {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: "?"
    }
    // Remembered once, so a completion made while this screen stays open does not change the
    // number.
    val count = remember { AppPreference.getCompletedCount(context) }
    val since = remember { AppPreference.getCompletedSince(context) }
    Scaffold(
        topBar = {
            TopAppBar(
                modifier = Modifier.topBarBackground(LocalTopBarColors.current),
                colors = topBarAppColors(),
                title = ComposableSingletonsAboutScreenKt.title,
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsAboutScreenKt.backIcon) },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall)
            Text(stringResource(R.string.about_version, version), style = MaterialTheme.typography.bodyMedium)
            // With no start date stored, the shorter plural is used; count picks the plural form
            // and also fills in the number.
            Text(
                if (since != null) pluralStringResource(R.plurals.about_completed_count_since, count, count, formatDate(since))
                else pluralStringResource(R.plurals.about_completed_count, count, count),
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(stringResource(R.string.about_kofi_hint), style = MaterialTheme.typography.bodySmall)
            // Opens the page in whatever app handles ACTION_VIEW for the address.
            FilledTonalButton(
                onClick = { open(context, Intent(Intent.ACTION_VIEW, Uri.parse("https://ko-fi.com/"))) },
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsAboutScreenKt.kofiButtonContent,
            )
            // Read here during composition because stringResource cannot be called inside the
            // click lambda.
            val shareText = stringResource(R.string.about_share_text)
            // The chooser wraps the plain-text send so the user picks the target each time; a null
            // title leaves the system default.
            OutlinedButton(
                onClick = {
                    open(context, Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareText), null))
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.about_share_btn)) }
            // The mailto: address has no recipient, so the mail app opens with only the subject
            // filled in.
            val subject = stringResource(R.string.app_name)
            OutlinedButton(
                onClick = { open(context, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_SUBJECT, subject)) },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(R.string.about_contact_btn)) }
        }
    }
}
