package com.bellaria.osb.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bellaria.osb.ui.ComposableBridge

/**
 * Row- and column-scoped pieces that ComposableSingletons$SettingsScreenKt shares, chosen by kind:
 * the licence card's button labels and its "checking" row.
 */
class LicenseCardPart(private val kind: Int) : @Composable (Any) -> Unit {
    @Composable
    override fun invoke(scope: Any) {
        when (kind) {
            4 -> Text("Deactivate")
            5 -> Text("Cancel")
            6 -> Text("Retry")
            7 -> Text("Deactivate")
            8 -> Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                Text("Checking license…", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            else -> Text("Deactivate This Device")
        }
    }

    /** The generic entry that the Compose runtime calls (see ComposableBridge). */
    fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? = ComposableBridge.invoke(this, scope, composer, changed)
}
