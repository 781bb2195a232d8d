/*
 * Renders a settings card that shows the installed version, a status line and one action button,
 * all driven by the current AppUpdater state, plus a progress bar while a download runs. The
 * button's action depends on the state: it starts a check, starts a download, or passes the ready
 * APK to the system installer through a FileProvider content URI. If the per-app install
 * permission is missing, a local flag opens a dialog that sends the user to that settings page,
 * and they then tap Install again. Checks and downloads run in coroutines tied to this
 * composition's scope.
 */
package com.bellaria.osb.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.launch

/**
 * The "Software Update" control card, usable inside any Settings screen.
 * Drives [AppUpdater] state: idle/checking/up-to-date/available/downloading/
 * ready/error. When an APK is ready, "Install" hands it to the Package
 * Installer (prompting to grant "install unknown apps" if needed).
 */
@Composable
fun AppUpdateCard(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // All labels and every onPrimary branch read this one value, and onPrimary captures it, so a
    // click acts on the state as of the last composition.
    val state = AppUpdater.state
    // remember keeps the dialog flag across recompositions; only onPrimary sets it, and either
    // dialog button or a dismiss clears it.
    var showNeedsPermission by remember { mutableStateOf(false) }

    // Progress is a fraction that toInt truncates, so 0.425 shows as 42%. Release notes go on a
    // new line only when they are not blank.
    val statusText = when (state) {
        is AppUpdater.State.Idle -> "Tap Check to look for a newer version."
        is AppUpdater.State.Checking -> "Checking for updates…"
        is AppUpdater.State.UpToDate -> "You're on the latest version."
        is AppUpdater.State.Available ->
            "Version ${state.manifest.versionName} is available." +
                if (state.manifest.notes.isNotBlank()) "\n${state.manifest.notes}" else ""
        is AppUpdater.State.Downloading ->
            "Downloading ${state.manifest.versionName}… " + "${(state.progress * 100).toInt()}%"
        is AppUpdater.State.ReadyToInstall ->
            "Version ${state.manifest.versionName} is ready to install."
        is AppUpdater.State.Error -> state.message
    }

    val buttonLabel = when (state) {
        is AppUpdater.State.Idle -> "Check"
        is AppUpdater.State.Checking -> "Checking…"
        is AppUpdater.State.UpToDate -> "Check"
        is AppUpdater.State.Available -> "Download"
        is AppUpdater.State.Downloading -> "Downloading…"
        is AppUpdater.State.ReadyToInstall -> "Install"
        is AppUpdater.State.Error -> "Retry"
    }

    // The button is disabled while a check or download is in flight, so a second one cannot be
    // started from this card.
    val busy = state is AppUpdater.State.Checking || state is AppUpdater.State.Downloading

    // Dispatches on the captured state. Downloading and Checking reach the else branch only in
    // theory, because the button is disabled in those states.
    fun onPrimary() {
        when (state) {
            is AppUpdater.State.Available -> scope.launch { AppUpdater.download() }
            is AppUpdater.State.ReadyToInstall -> {
                // Re-read the current state; the installer is only launched while an APK is still ready.
                val ready = AppUpdater.state as? AppUpdater.State.ReadyToInstall
                // This starts false so that a state which has already left ReadyToInstall opens no
                // dialog.
                var needsPermission = false
                if (ready != null) {
                    // From API 26 the app needs its own unknown-sources grant. Below that no
                    // per-app check is made here, so installing counts as allowed.
                    val canInstall =
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                            AppUpdater.appContext.packageManager.canRequestPackageInstalls()
                        else true
                    needsPermission = !canInstall
                    if (canInstall) {
                        val file = ready.file
                        // The authority is the package name plus ".fileprovider". getUriForFile
                        // needs a provider registered under that exact name.
                        val authority = "${AppUpdater.appContext.packageName}.fileprovider"
                        val uri = androidx.core.content.FileProvider.getUriForFile(
                            AppUpdater.appContext, authority, file
                        )
                        // ACTION_VIEW with the APK MIME type routes to the package installer. The
                        // read grant lets the installer open the content URI, and NEW_TASK allows
                        // the start from a non-Activity context.
                        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
                            setDataAndType(uri, "application/vnd.android.package-archive")
                            addFlags(
                                android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                    android.content.Intent.FLAG_ACTIVITY_NEW_TASK,
                            )
                        }
                        try {
                            context.startActivity(intent)
                        } catch (e: Throwable) {
                            // Any failure to start the installer is logged before the state change
                            // below.
                            android.util.Log.e("AppUpdater", "launch installer failed", e)
                            // This moves to Error but keeps the manifest, so the button then reads
                            // Retry and runs check(). trim drops the trailing space when the
                            // exception has no message.
                            AppUpdater.setState(
                                AppUpdater.State.Error(
                                    "Could not open the installer. ${e.message.orEmpty()}".trim(),
                                    ready.manifest,
                                ),
                            )
                        }
                    }
                }
                // Only a missing install permission offers the install-permission prompt.
                if (needsPermission) {
                    // The dialog opens on the next composition because this flag is remembered
                    // state.
                    showNeedsPermission = true
                }
            }
            is AppUpdater.State.Error -> scope.launch { AppUpdater.check() }
            else -> scope.launch { AppUpdater.check() }
        }
    }

    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
        ),
    ) {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "SOFTWARE UPDATE",
                color = MaterialTheme.colorScheme.primary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Black,
            )
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        "Version ${AppUpdater.installedVersionName}",
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        statusText,
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                    )
                }
                // The local function is passed by reference, so it dispatches on the state
                // captured in this composition.
                Button(onClick = ::onPrimary, enabled = !busy) { Text(buttonLabel) }
            }
            // The smart cast lets the bar read state.progress directly, and the bar exists only
            // while a download is in progress.
            if (state is AppUpdater.State.Downloading) {
                LinearProgressIndicator(
                    progress = { state.progress },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }

    // Opens only after Install found the permission missing. The user grants it in system settings
    // and must tap Install again, because nothing here retries on return.
    if (showNeedsPermission) {
        AlertDialog(
            onDismissRequest = { showNeedsPermission = false },
            title = { Text("Allow installing updates") },
            text = { Text("To install an update, allow OSB to install apps. Enable it on the next screen, then tap Install again.") },
            confirmButton = {
                TextButton(onClick = {
                    showNeedsPermission = false
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        // The package: URI opens this app's own toggle instead of the full list.
                        // It is guarded by API 26 because that settings action exists only from
                        // then on.
                        val pkg = AppUpdater.appContext.packageName
                        val settings = android.content.Intent(
                            android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            android.net.Uri.parse("package:$pkg"),
                        ).apply {
                            addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        // A failure here is only logged; the dialog is already closed and the
                        // state is unchanged, so tapping Install shows the dialog again.
                        try {
                            context.startActivity(settings)
                        } catch (e: Throwable) {
                            android.util.Log.e("AppUpdater", "open install-permission settings failed", e)
                        }
                    }
                }) { Text("Open settings") }
            },
            dismissButton = {
                TextButton(onClick = { showNeedsPermission = false }) { Text("Cancel") }
            },
        )
    }
}
