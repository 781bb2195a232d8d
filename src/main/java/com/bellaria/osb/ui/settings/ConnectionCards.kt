/*
 * Renders column-level parts of the Settings screen, picked by classId, from three untyped
 * constructor values whose meaning depends on that id. For classId 0 they are cast to State
 * holders for store info, a device mismatch status and the connection state, and two cards are
 * drawn from their current values. For any other classId they are cast to the device id string and
 * two callbacks, shown as Save and Refresh buttons above the inline device id. Callers must pass
 * values of the kinds the chosen branch casts to, in that order.
 */
package com.bellaria.osb.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bellaria.osb.ui.ComposableBridge

// Column-scoped bodies of the Settings screen: the Store and Cloud cards (classId 0)
// and the device action row followed by the device id (any other classId).
internal class ConnectionCards(
    private val first: Any,
    private val second: Any,
    private val third: Any,
    private val classId: Int,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        when (classId) {
            0 -> {
            val state = first as State<StoreInfo?>
            val state1 = second as State<DeviceMismatchGuard.Status?>
            val connState = third as State<ConnectionState?>

        // ── Store (assigned by the license key) ──────
        SettingsCard(
            title = "Store",
            icon = Icons.Filled.Storefront,
            accent = AccentConnection,
            helper = "Which store's orders this board displays. Assigned by the license key.",
        ) {
            // Reading state.value here ties this content to the store State, so it is drawn again
            // when that value changes.
            val store = state.value
            if (store != null) {
                Text(
                    store.name,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                )
                // The address line and the 2 dp spacer above it are left out when the address is
                // empty or only whitespace.
                if (store.address.isNotBlank()) {
                    Spacer(Modifier.height(2.dp))
                    Text(
                        store.address,
                        style = MaterialTheme.typography.bodySmall,
                        color = Muted,
                    )
                }
            } else {
                Text(
                    "No store assigned yet.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = Muted,
                )
                // The click clears the stored shop and processor fields to empty strings. Because
                // store is null in this branch, store?.licenseShop?.copy(...) evaluates to null,
                // so AppPrefs.license is assigned null.
                OutlinedButton(
                    onClick = {
                        AppPrefs.shopId = ""
                        AppPrefs.shopName = ""
                        AppPrefs.shopAddress = ""
                        AppPrefs.processorName = ""
                        AppPrefs.processorVehicle = ""
                        AppPrefs.license = store?.licenseShop?.copy(licensedId = "")
                    },
                    shape = RoundedCornerShape(12.dp),
                ) { Text("Set up store") }
            }
        }

        // ── Cloud connection ──────────────
        SettingsCard(
            title = "Cloud",
            icon = Icons.Filled.Link,
            accent = AccentConnection,
            helper = "Realtime order feed from the cloud.",
        ) {
            // A null connection value is replaced by a default ConnectionState, so the status
            // checks below never read from null.
            val cs = connState.value ?: ConnectionState()
            val connected = cs.status == "connected"
            // Status strings are matched exactly, so "connected" is green, "connecting" uses the
            // elapsed accent and "disconnected" is red. Any other value, including a different
            // letter case such as "Connected", falls to Muted.
            val tone = when {
                connected -> GreenAccept
                cs.status == "connecting" -> AccentElapsed
                cs.status == "disconnected" -> RedDelay
                else -> Muted
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Circle, contentDescription = null, tint = tone, modifier = Modifier.size(12.dp))
                Spacer(Modifier.width(8.dp))
                // When not connected, the raw status is shown with its first character
                // upper-cased, e.g. "connecting" becomes "Connecting". An empty status stays
                // empty.
                Text(
                    text = if (connected) "Connected · live orders" else cs.status.replaceFirstChar { it.uppercase() },
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
        }
            }
            else -> {
            val deviceId = first as String
            val onSaveDeviceConfig = second as () -> Unit
            val onRefreshStore = third as () -> Unit

        // The button row and the device id below it are emitted one after the other into the
        // caller's column.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons hand the click straight to the caller's callbacks, so saving and
            // refreshing happen outside this class.
            OutlinedButton(
                onClick = onSaveDeviceConfig,
                shape = RoundedCornerShape(12.dp),
            ) { Text("Save") }
            Button(
                onClick = onRefreshStore,
                shape = RoundedCornerShape(12.dp),
            ) { Text("Refresh") }
        }
        DeviceIdInline(deviceId)
            }
        }
    }

    /** The generic entry that the Compose runtime calls (see ComposableBridge). */
    fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? = ComposableBridge.invoke(this, scope, composer, changed)
}
