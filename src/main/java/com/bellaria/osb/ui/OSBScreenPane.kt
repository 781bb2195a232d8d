/*
 * A composable function object that picks one top-level pane by kind and passes it the same view
 * model. Kind 0 shows the main OSB screen, 1 the license gate, 2 the connection pane, and any
 * other value the license pane. The two-argument invoke passes the composer and change flags on to
 * ComposableBridge.
 */
package com.bellaria.osb.ui

import androidx.compose.runtime.Composable
import com.bellaria.osb.ui.license.LicenseGateScreen
import com.bellaria.osb.ui.settings.ConnectionPane
import com.bellaria.osb.ui.settings.LicensePane

internal class OSBScreenPane(
    private val model: OSBViewModel,
    private val kind: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        when (kind) {
            0 -> OSBScreen(model)
            1 -> LicenseGateScreen(model)
            2 -> ConnectionPane(model)
            else -> LicensePane(model)
        }
    }

    /** The generic entry that the Compose runtime calls (see ComposableBridge). */
    fun invoke(composer: Any?, changed: Any?): Any? = ComposableBridge.invoke(this, composer, changed)
}
