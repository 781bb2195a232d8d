@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
@file:JvmName("SettingsScreenKt")
@file:JvmMultifileClass

package com.bellaria.osb.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.graphics.Shape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.bellaria.osb.ui.OSBScreenPart
import com.bellaria.osb.ui.composeWith
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Accents of the Settings cards and states.
@get:JvmName("getAccentDevice")
val AccentDevice = Color(0xFF1A73E8)
val AccentLicense = Color(0xFF8E44AD)
val AccentConnection = Color(0xFF00897B)
val AccentGeneral = Color(0xFF5F6368)
val AccentElapsed = Color(0xFFF29900)
val AccentAmber = Color(0xFFE37400)
val AccentGreen = Color(0xFF1E8E3E)
val GreenAccept = Color(0xFF34A853)
val RedDelay = Color(0xFFD93025)
val Muted = Color(0xFF80868B)

/** A Settings card: an icon in [accent], the [title], an optional [helper] line, then [content]. */
@Composable
@JvmName("SettingsCard_T042LqI")
fun SettingsCard(title: String, icon: ImageVector, accent: Color, helper: String? = null, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.size(22.dp))
                Spacer(Modifier.width(10.dp))
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface)
            }
            helper?.let { HelperText(it) }
            content()
        }
    }
}

/** The licence key form; [onActivate] gets the device name, the key and a callback for the error. */
@Composable
fun ActivationForm(errorMsg: String?, deviceName: String, onActivate: (String, String, (String?) -> Unit) -> Unit) {
    var key by remember { mutableStateOf("") }
    var error by remember(errorMsg) { mutableStateOf(errorMsg) }
    OutlinedTextField(key, { key = it.uppercase().filter(Char::isLetterOrDigit) }, Modifier.fillMaxWidth(),
        placeholder = OSBScreenPart(8), visualTransformation = KeyVisualTransformation.INSTANCE, singleLine = true)
    error?.let { HelperText(it, true) }
    Button(onClick = { onActivate(deviceName, key) { error = it } }) { Text("Activate") }
}

/** [ActivationForm] with an explicit composer, as its callers pass it. */
@Suppress("UNCHECKED_CAST")
@JvmName("restartActivationForm")
fun ActivationForm(errorMsg: String?, deviceName: String, onActivate: (String, String, Nothing) -> Unit, composer: Composer, changed: Int) =
    composeWith(composer, changed) { ActivationForm(errorMsg, deviceName, onActivate as (String, String, (String?) -> Unit) -> Unit) }

/** The text fields' shape. */
fun fieldShape() = RoundedCornerShape(12.dp)

/** A single-line outlined field with [label], for DeviceInformationCard's explicit composer. */
@Suppress("UNCHECKED_CAST")
fun outlinedTextField(
    value: String, onValueChange: (String) -> Unit, modifier: Modifier, label: Any, isError: Boolean,
    keyboardOptions: KeyboardOptions, shape: Shape, composer: Composer,
) = composeWith(composer) {
    OutlinedTextField(value, onValueChange, modifier, label = { ScopedLabel(label) }, isError = isError,
        keyboardOptions = keyboardOptions, singleLine = true, shape = shape)
}

@Composable
private fun ScopedLabel(label: Any) {
    if (label is androidx.compose.runtime.internal.ComposableLambdaImpl) label.invoke(currentComposer, 0)
}

/** A faint divider in the card, for DeviceInformationCard's explicit composer. */
fun outlineDivider(composer: Composer) = composeWith(composer) {
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f))
}

/** The device name field's change: keeps the typed [name] and hands it on. */
class DeviceNameChange(
    private val onChange: (String) -> Unit,
    private val name: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        name.value = value
        onChange(value)
    }
}

/** The store this board shows, as the licence names it. */
data class StoreInfo(val name: String, val address: String = "", val licenseShop: LicenseShop? = null)

/** A store set up by a licence; cleared with "Set up store". */
data class LicenseShop(val licensedId: String)

/** The cloud connection as the Cloud card shows it: "connected", "connecting", "disconnected" or a reason. */
data class ConnectionState(val status: String = "disconnected")

/** Whether the licence is bound to this device. */
object DeviceMismatchGuard {
    enum class Status { MATCHED, MISMATCHED }
}

/** The store set-up that "Set up store" clears. */
object AppPrefs {
    var shopId = ""
    var shopName = ""
    var shopAddress = ""
    var processorName = ""
    var processorVehicle = ""
    var license: LicenseShop? = null
}
