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
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bellaria.osb.license.LicenseState
import com.bellaria.osb.ui.OSBScreenItem
import com.bellaria.osb.ui.OSBScreenPart
import com.bellaria.osb.ui.OSBViewModel
import com.bellaria.osb.ui.theme.SettingsTheme
import com.bellaria.osb.update.AppUpdateCard
import com.bellaria.osb.update.AppUpdater
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** The sections of the Settings screen, in the order they are shown. */
enum class SettingsSection(val title: String) {
    DEVICE("Device"), LICENSE("License"), CONNECTION("Store & Cloud"), APPEARANCE("Appearance"), ABOUT("About"),
}

/** Settings, over the board; [onBack] closes it. Opens on the Device section while the device has no name. */
@Composable
fun SettingsScreen(model: OSBViewModel, onBack: () -> Unit) {
    val appearance by model.appearance.collectAsStateWithLifecycle()
    val deviceName by model.deviceName.collectAsStateWithLifecycle()
    val deviceId by model.deviceId.collectAsStateWithLifecycle()
    val section = remember { mutableStateOf(SettingsSection.LICENSE) }
    val namePrompted = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        selectDeviceIfNameBlank(deviceName.isBlank(), section)
        namePrompted.value = deviceName.isBlank()
    }
    SettingsTheme(appearance) {
        SettingsSurface(isAdmin = true, onBack = onBack, deviceNamePrompted = namePrompted) { padding ->
            Row(Modifier.fillMaxSize().padding(padding)) {
                Column(Modifier.width(200.dp).padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    for (s in SettingsSection.entries) {
                        val selected = s == section.value
                        TextButton(onClick = { section.value = s }, modifier = Modifier.fillMaxWidth()) {
                            Text(s.title, color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal, modifier = Modifier.fillMaxWidth())
                        }
                    }
                }
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    when (section.value) {
                        SettingsSection.DEVICE -> DeviceSettingsPane(deviceName, deviceId, model::setDeviceName)
                        SettingsSection.LICENSE -> LicensePane(model)
                        SettingsSection.CONNECTION -> ConnectionPane(model)
                        SettingsSection.APPEARANCE -> SettingsScreenAppearanceLambda(appearance, model.settings::setAppearance, 0)(this)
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
        Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            OSBScreenPart(3)()
            if (isAdmin && deviceNamePrompted.value) {
                Spacer(Modifier.width(16.dp))
                HelperText("Name this device first.", true)
            }
        }
        IconButton(onClick = onBack) { OSBScreenPart(6)() }
    }
}

/** The device name form (SettingsFields): saved trimmed, refused when blank. */
@Composable
fun DeviceSettingsPane(deviceName: String, deviceId: String, onSave: (String) -> Unit) {
    val name = remember(deviceName) { mutableStateOf(deviceName) }
    val error = remember { mutableStateOf<String?>(null) }
    val description = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SettingsFields(deviceId, canSave = true, onSave = { input, _, done ->
            if (input.isBlank()) done("Device Name is required.") else { onSave(input); done(null) }
        }, name, error, description, saving)
    }
}

/** [DeviceSettingsPane] with an explicit composer, as its restart block calls it. */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
@JvmName("restartDeviceSettingsPane")
fun DeviceSettingsPane(deviceName: String, deviceId: String, onSave: (String) -> Unit, composer: Composer, changed: Int) {
    val pane: @Composable () -> Unit = { DeviceSettingsPane(deviceName, deviceId, onSave) }
    (pane as (Composer, Int) -> Unit)(composer, changed)
}

/** The licence key form; [onActivate] gets the device name, the key and a callback for the error. */
@Composable
fun ActivationForm(errorMsg: String?, deviceName: String, onActivate: (String, String, (String?) -> Unit) -> Unit) {
    var key by remember { mutableStateOf("") }
    var error by remember(errorMsg) { mutableStateOf(errorMsg) }
    OutlinedTextField(key, { key = it.uppercase().filter(Char::isLetterOrDigit) }, Modifier.fillMaxWidth(),
        placeholder = { OSBScreenPart(8)() }, visualTransformation = KeyVisualTransformation.INSTANCE, singleLine = true)
    error?.let { HelperText(it, true) }
    Button(onClick = { onActivate(deviceName, key) { error = it } }) { Text("Activate") }
}

/** [ActivationForm] with an explicit composer, as its callers pass it. */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
@JvmName("restartActivationForm")
fun ActivationForm(errorMsg: String?, deviceName: String, onActivate: (String, String, Nothing) -> Unit, composer: Composer, changed: Int) {
    val form: @Composable () -> Unit = { ActivationForm(errorMsg, deviceName, onActivate as (String, String, (String?) -> Unit) -> Unit) }
    (form as (Composer, Int) -> Unit)(composer, changed)
}

/** The licence state, with the key form while none is active. */
@Composable
fun LicensePane(model: OSBViewModel) {
    val state by model.licenseState.collectAsStateWithLifecycle()
    val deviceName by model.deviceName.collectAsStateWithLifecycle()
    val label = when (val s = state) {
        LicenseState.Checking -> "Checking…"
        LicenseState.NotActivated -> "Not activated"
        is LicenseState.Locked -> s.reason
        is LicenseState.GracePeriod -> "Offline — ${s.daysLeft} day(s) left"
        is LicenseState.Valid -> "Active"
    }
    KeyValueRow("License", label)
    if (state == LicenseState.NotActivated || state is LicenseState.Locked) {
        ActivationForm(null, deviceName) { name, key, onResult -> model.viewModelScope.launch { runLicenseActivation(model, name, key, onResult) } }
    }
}

/** The Store and Cloud cards, from the licence's store and the order feed's connection. */
@Composable
fun ConnectionPane(model: OSBViewModel) {
    val license by model.licenseState.collectAsStateWithLifecycle()
    val storeId by model.storeId.collectAsStateWithLifecycle()
    val connected by model.connected.collectAsStateWithLifecycle()
    val status by model.connectionStatus.collectAsStateWithLifecycle()
    val info = (license as? LicenseState.Valid)?.info ?: (license as? LicenseState.GracePeriod)?.info
    val store = rememberUpdatedState(storeId.takeIf { it.isNotBlank() }?.let { StoreInfo(info?.storeName ?: it) })
    val guard = rememberUpdatedState(
        if ((license as? LicenseState.Locked)?.reason == "Device registration mismatch") DeviceMismatchGuard.Status.MISMATCHED
        else DeviceMismatchGuard.Status.MATCHED,
    )
    val connection = rememberUpdatedState(ConnectionState(when {
        connected -> "connected"
        status.startsWith("Connecting") -> "connecting"
        status in setOf("Idle", "Stopped", "Disconnected") -> "disconnected"
        else -> status
    }))
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        SettingsScreenCardsLambda(store, guard, connection, 0)(this)
    }
}

/** The app's name and version. */
@Composable
fun AboutPane() {
    val context = LocalContext.current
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
    Text(text, style = MaterialTheme.typography.bodySmall,
        color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant)
}

/** A licence key in groups of four: "ABCDEFGH" shows as "ABCD-EFGH". */
fun formatKey(key: String): String = key.chunked(4).joinToString("-")
