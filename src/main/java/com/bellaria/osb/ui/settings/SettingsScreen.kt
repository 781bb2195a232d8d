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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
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
enum class SettingsSection { DEVICE, LICENSE, CONNECTION, APPEARANCE, ABOUT }

/** Settings, over the board; [onBack] closes it. */
@Composable
fun SettingsScreen(model: OSBViewModel, onBack: () -> Unit) {
    val appearance by model.appearance.collectAsStateWithLifecycle()
    val deviceName by model.deviceName.collectAsStateWithLifecycle()
    val deviceId by model.deviceId.collectAsStateWithLifecycle()
    SettingsTheme(appearance) {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column(Modifier.verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Row(Modifier.weight(1f)) { OSBScreenPart(3)() }
                    IconButton(onClick = onBack) { OSBScreenPart(6)() }
                }
                DeviceSettingsPane(deviceName, deviceId, model::setDeviceName)
                LicensePane(model)
                ConnectionPane(model)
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

/** The device name field with its Save button, and the device id. */
@Composable
fun DeviceSettingsPane(deviceName: String, deviceId: String, onSave: (String) -> Unit) {
    var name by remember(deviceName) { mutableStateOf(deviceName) }
    var error by remember { mutableStateOf<String?>(null) }
    OutlinedTextField(name, { name = it; error = null }, Modifier.fillMaxWidth(), label = { OSBScreenPart(7)() },
        placeholder = { OSBScreenPart(9)() }, isError = error != null, singleLine = true)
    error?.let { HelperText(it, true) }
    Button(onClick = { if (name.isBlank()) error = "Device Name is required." else onSave(name) }) { Text("Save") }
    DeviceIdInline(deviceId)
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

/** The store and the cloud connection's status. */
@Composable
fun ConnectionPane(model: OSBViewModel) {
    val storeId by model.storeId.collectAsStateWithLifecycle()
    val status = model.connectionStatus.collectAsStateWithLifecycle()
    KeyValueRow("Store", storeId.ifBlank { "—" })
    Column(content = OSBScreenItem(1, status))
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
