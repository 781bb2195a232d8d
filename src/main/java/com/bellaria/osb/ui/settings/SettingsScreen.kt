/*
 * Shows Settings as a fixed-width column of section buttons beside a scrolling pane for the chosen
 * section, reading the view model's flows through collectAsStateWithLifecycle. The device pane
 * keeps the typed name and a "missing" flag in remembered state that DeviceNameChange updates
 * together, then hands saving to SettingsFields through a callback that turns a blank input into
 * an error message. ActivatedContent and LockedContent each share one remembered flag between
 * their buttons and DeactivateDialog, which is composed after the card and shows only while that
 * flag is true. ConnectionPane turns the licence, store and connection flows into StoreInfo,
 * DeviceMismatchGuard.Status and ConnectionState values for ConnectionCards.
 */
@file:JvmName("SettingsScreenKt")
@file:JvmMultifileClass

package com.bellaria.osb.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bellaria.osb.license.LicenseInfo
import com.bellaria.osb.ui.OSBScreenFlagSetter
import com.bellaria.osb.ui.license.FlagStateFactory
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bellaria.osb.license.LicenseState
import com.bellaria.osb.ui.OSBScreenPane
import com.bellaria.osb.ui.OSBScreenPart
import com.bellaria.osb.ui.OSBViewModel
import com.bellaria.osb.ui.composeWith
import com.bellaria.osb.ui.theme.SettingsTheme
import com.bellaria.osb.update.AppUpdateCard
import com.bellaria.osb.update.AppUpdater
import kotlinx.coroutines.launch

/** The sections of the Settings screen, in the order they are shown. */
enum class SettingsSection(val title: String) {
    /**
     * The declaration order here is the order of the section buttons, because SettingsScreen walks
     * entries.
     */
    DEVICE("Device"), LICENSE("License"), CONNECTION("Store & Cloud"), APPEARANCE("Appearance"), ABOUT("About"),
}

/** Settings, over the board; [onBack] closes it. Opens on the Device section while the device has no name. */
@Composable
fun SettingsScreen(model: OSBViewModel, onBack: () -> Unit) {
    // These flows are collected only while the lifecycle is at least STARTED, and each new value
    // recomposes the screen.
    val appearance by model.appearance.collectAsStateWithLifecycle()
    val deviceName by model.deviceName.collectAsStateWithLifecycle()
    val deviceId by model.deviceId.collectAsStateWithLifecycle()
    // The screen starts on LICENSE, and the effect below may switch it once the first composition
    // is done.
    val section = remember { mutableStateOf(SettingsSection.LICENSE) }
    val namePrompted = remember { mutableStateOf(false) }
    // Because the key is Unit, this runs only once. Both lines read the name as it is at that
    // moment, and naming the device later does not run them again.
    LaunchedEffect(Unit) {
        selectDeviceIfNameBlank(deviceName.isBlank(), section)
        namePrompted.value = deviceName.isBlank()
    }
    SettingsTheme(appearance) {
        SettingsSurface(isAdmin = true, onBack = onBack, deviceNamePrompted = namePrompted) { padding ->
            Row(Modifier.fillMaxSize().padding(padding)) {
                // The navigation column is 200dp wide, and the pane on its right takes the rest of
                // the width.
                Column(Modifier.width(200.dp).padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    for (s in SettingsSection.entries) {
                        // Only the current section gets the primary colour and bold text. Every
                        // other section is drawn normal and muted.
                        val selected = s == section.value
                        TextButton(onClick = { section.value = s }, modifier = Modifier.fillMaxWidth()) {
                            Text(s.title, color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal, modifier = Modifier.fillMaxWidth())
                        }
                    }
                }
                // The padding comes after verticalScroll, so it sits inside the scrolling area and
                // moves with the content.
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    // The when covers every SettingsSection, so adding an entry without a branch
                    // here stops the build.
                    when (section.value) {
                        SettingsSection.DEVICE -> DeviceSettingsPane(deviceName, deviceId, model::setDeviceName)
                        SettingsSection.LICENSE -> OSBScreenPane(model, 3)()
                        SettingsSection.CONNECTION -> OSBScreenPane(model, 2)()
                        // AppearanceSection returns a value that is called with this column's
                        // ColumnScope as its receiver.
                        SettingsSection.APPEARANCE -> AppearanceSection(appearance, model.settings::setAppearance, 0)(this)
                        SettingsSection.ABOUT -> {
                            AppUpdateCard()
                            // An update waits for the install permission: say why it is needed.
                            if (AppUpdater.state is AppUpdater.State.ReadyToInstall && !LocalContext.current.packageManager.canRequestPackageInstalls()) {
                                OSBScreenPart(11)()
                                OSBScreenPart(12)()
                            }
                            AboutPane()
                        }
                    }
                }
            }
        }
    }
}

/** The Settings screen's top bar: its title, a hint while the device has no name, and Close. */
@Composable
fun HomeTopBar(isAdmin: Boolean, onBack: () -> Unit, deviceNamePrompted: MutableState<Boolean>) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        // This inner row takes weight(1f), which pushes the close IconButton to the far end of the
        // bar.
        Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            OSBScreenPart(3)()
            // The hint needs both conditions: the caller must pass isAdmin, and the flag must be
            // set.
            if (isAdmin && deviceNamePrompted.value) {
                Spacer(Modifier.width(16.dp))
                HelperText("Name this device first.", true)
            }
        }
        IconButton(onClick = onBack, content = OSBScreenPart(6))
    }
}

/** The device name form (SettingsFields): saved trimmed, refused when blank. */
@Composable
fun DeviceSettingsPane(deviceName: String, deviceId: String, onSave: (String) -> Unit) {
    // Keying on deviceName rebuilds the field state whenever the stored name changes. Any text
    // typed but not saved is then replaced by the saved name.
    val name = remember(deviceName) { mutableStateOf(deviceName) }
    // The error, description and saving states have no key, so they survive a change of the stored
    // name.
    val error = remember { mutableStateOf<String?>(null) }
    val description = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    // This starts true for a blank stored name. After that, DeviceNameChange updates it on every
    // edit, from whether the typed text is blank.
    val missing = remember(deviceName) { mutableStateOf(deviceName.isBlank()) }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The Device Information card, then the form that saves the name.
        val edit = remember(name) { DeviceNameChange({ missing.value = it.isBlank() }, name) }
        DeviceInformationCard(name, edit, missing.value, deviceId, 0)(this, currentComposer, 0)
        // The second argument is ignored. For example, an input of "   " is blank, so done gets
        // "Device Name is required." and onSave is not called. Any non-blank input goes to onSave
        // first, and then done(null) clears the error.
        SettingsFields(deviceId, canSave = true, onSave = { input, _, done ->
            if (input.isBlank()) done("Device Name is required.") else { onSave(input); done(null) }
        }, name, error, description, saving)
    }
}

/** [DeviceSettingsPane] with an explicit composer, as its restart block calls it. */
@JvmName("restartDeviceSettingsPane")
fun DeviceSettingsPane(deviceName: String, deviceId: String, onSave: (String) -> Unit, composer: Composer, changed: Int) =
    composeWith(composer, changed) { DeviceSettingsPane(deviceName, deviceId, onSave) }

/** The licence card for each licence state (LicenseCardContent), with the key form while none is active. */
@Composable
fun LicensePane(model: OSBViewModel) {
    // This is kept as a State object and not a delegate, so LicenseCardContent reads the current
    // licence state itself.
    val state = model.licenseState.collectAsStateWithLifecycle()
    // Coroutines launched from this scope are cancelled when LicensePane leaves the composition.
    val scope = rememberCoroutineScope()
    val error = remember { mutableStateOf<String?>(null) }
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        LicenseCardContent(model, scope, state, error, 0)(this, currentComposer, 0)
    }
}

/** An active licence: its details, an offline [warning] if any, and Deactivate. */
@Composable
fun ActivatedContent(info: LicenseInfo, errorMsg: String?, warning: String?, onDeactivate: () -> Unit) {
    // The view model is looked up from the nearest ViewModelStoreOwner here, not taken as a
    // parameter.
    val deviceId by viewModel<OSBViewModel>().deviceId.collectAsStateWithLifecycle()
    @Suppress("UNCHECKED_CAST")
    val confirm = remember(calculation = FlagStateFactory(false)) as MutableState<Any?>
    @Suppress("UNCHECKED_CAST")
    SettingsCard("License", Icons.Filled.Key, AccentLicense, warning,
        LicenseCardContent(errorMsg, info, deviceId, confirm, 1) as @Composable ColumnScope.() -> Unit)
    // The dialog is composed outside the card and shares the confirm flag with the card's buttons.
    DeactivateDialog(confirm, onDeactivate)
}

/** A locked licence: the reason, Retry and Deactivate. */
@Composable
fun LockedContent(reason: String, errorMsg: String?, onRetry: () -> Unit, onDeactivate: () -> Unit) {
    @Suppress("UNCHECKED_CAST")
    val confirm = remember(calculation = FlagStateFactory(false)) as MutableState<Any?>
    SettingsCard("License", Icons.Filled.Key, RedDelay) {
        Text(reason, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyLarge)
        // The error line is added only when errorMsg is not null, in amber under the red reason.
        errorMsg?.let { Text(it, color = AccentAmber, style = MaterialTheme.typography.bodySmall) }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(onClick = onRetry, content = LicenseCardPart(6))
            OutlinedButton(onClick = OSBScreenFlagSetter(confirm, 7), content = LicenseCardPart(7))
        }
    }
    // The Deactivate button here opens the dialog by changing the confirm flag, not by calling
    // onDeactivate itself.
    DeactivateDialog(confirm, onDeactivate)
}

/** "Deactivate This Device?", while [shown]; confirming runs [onDeactivate]. */
@Composable
private fun DeactivateDialog(shown: MutableState<Any?>, onDeactivate: () -> Unit) {
    // A value of null or false keeps the dialog hidden, and so does any value other than true.
    if (shown.value != true) return
    AlertDialog(
        onDismissRequest = OSBScreenFlagSetter(shown, 6),
        title = OSBScreenPart(4),
        text = OSBScreenPart(5),
        confirmButton = {
            TextButton(onClick = { OSBScreenFlagSetter(shown, 5)(); onDeactivate() },
                content = LicenseCardPart(4))
        },
        dismissButton = {
            TextButton(onClick = OSBScreenFlagSetter(shown, 6), content = LicenseCardPart(5))
        },
    )
}

/** The key form's action: stores the device name and activates the key in [scope]. */
class LicenseActivationAction(
    private val scope: CoroutineScope,
    private val kind: Int,
    private val viewModel: OSBViewModel,
) : (String, String, Any) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(deviceName: String, key: String, onResult: Any) {
        // onResult must be a one-argument function. The cast happens inside the launched
        // coroutine, so the wrong type fails there and not at the call. Cancelling the scope
        // cancels the activation.
        scope.launch { runLicenseActivation(viewModel, deviceName, key, onResult as (String?) -> Unit) }
    }
}

/** The Store and Cloud cards, from the licence's store and the order feed's connection. */
@Composable
fun ConnectionPane(model: OSBViewModel) {
    val license by model.licenseState.collectAsStateWithLifecycle()
    val storeId by model.storeId.collectAsStateWithLifecycle()
    val connected by model.connected.collectAsStateWithLifecycle()
    val status by model.connectionStatus.collectAsStateWithLifecycle()
    // Only the Valid and GracePeriod states give licence info. Every other state leaves info null.
    val info = (license as? LicenseState.Valid)?.info ?: (license as? LicenseState.GracePeriod)?.info
    // The store is null while storeId is blank. Its name is the licence's storeName and falls back
    // to the id itself, so an id of "store-1" with no info gives StoreInfo("store-1").
    val store = rememberUpdatedState(storeId.takeIf { it.isNotBlank() }?.let { StoreInfo(info?.storeName ?: it) })
    // MISMATCHED needs a Locked state whose reason is exactly this string. Any other reason, or
    // any other state, counts as MATCHED.
    val guard = rememberUpdatedState(
        if ((license as? LicenseState.Locked)?.reason == "Device registration mismatch") DeviceMismatchGuard.Status.MISMATCHED
        else DeviceMismatchGuard.Status.MATCHED,
    )
    // The checks run in order, so connected wins over any status text. For example, connected =
    // false with status "Timeout" matches no rule and becomes ConnectionState("Timeout").
    val connection = rememberUpdatedState(ConnectionState(when {
        connected -> "connected"
        status.startsWith("Connecting") -> "connecting"
        status in setOf("Idle", "Stopped", "Disconnected") -> "disconnected"
        else -> status
    }))
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        ConnectionCards(store, guard, connection, 0)(this)
    }
}

/** The app's name and version. */
@Composable
fun AboutPane() {
    val context = LocalContext.current
    // runCatching turns a failed package lookup into null. A null versionName then shows as "—".
    val version = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull()
    KeyValueRow("App", "OCPOS OSB")
    KeyValueRow("Version", version ?: "—")
}

/** The device id, selectable. */
@Composable
fun DeviceIdInline(deviceId: String) = KeyValueRow("Device ID", deviceId)

/** A line of helper text under a field; red when it is an error. */
@Composable
fun HelperText(text: String, isError: Boolean = false) {
    // Error text uses the theme's error colour. Plain helper text uses onSurfaceVariant.
    Text(text, style = MaterialTheme.typography.bodySmall,
        color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant)
}

/** A licence key in groups of four: "ABCDEFGH" shows as "ABCD-EFGH". */
fun formatKey(key: String): String = key.chunked(4).joinToString("-")
