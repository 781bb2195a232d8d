/*
 * A composable function object whose only input is kind, which selects one fixed piece of UI. The
 * choices are a footer bar, a launch screen, a centred white title block, dialog titles and body
 * text, field labels and sample text, a close icon, the about pane, or the install-permission
 * explanation. Kinds 0 to 11 each have their own branch. Every other value, including negative
 * ones, falls through to the install-permission text, so an unmatched kind shows that message
 * instead of failing.
 */
package com.bellaria.osb.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bellaria.osb.ui.settings.AboutPane

internal class OSBScreenPart(
    private val kind: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        when (kind) {
            0 -> FooterBar()
            // Kind 1 fills all the space it is given and centres the title and subtitle on both
            // axes. It draws no background, so the white text shows over whatever lies beneath it.
            1 ->
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("OCPOS OSB", color = Color.White, fontSize = 40.sp, fontWeight = FontWeight.Bold, letterSpacing = 3.sp)
                    Spacer(Modifier.height(8.dp))
                    // An alpha of 0.85 makes the subtitle slightly dimmer than the title above it.
                    Text("Order Status Board", color = Color.White.copy(alpha = 0.85f), fontSize = 15.sp)
                }
            2 -> LaunchScreen()
            3 ->
                Text("Settings", fontWeight = FontWeight.SemiBold)
            4 ->
                Text("Deactivate This Device?")
            // This is the body text that goes with the deactivation question in kind 4.
            5 ->
                Text("The license will be removed from this device only. The key stays bound to this device on the server — to use it elsewhere, ask your administrator to revoke it and issue a new key.")
            6 ->
                Icon(Icons.Filled.Close, contentDescription = "Close")
            7 ->
                Text("Device Name")
            8 ->
                Text("XXXX-XXXX-XXXX-XXXX")
            9 ->
                Text("e.g. Pickup Counter")
            10 -> AboutPane()
            // Kind 11 is the last numbered branch; kind 12 and any other value reach the
            // explanation below, set at 13sp.
            11 ->
                Text("Allow Installs")
            else ->
                Text(
                    "Android needs a one-time permission to install updates. Turn on \"Allow from this source\" on the next screen, then come back and tap Install.",
                    fontSize = 13.sp,
                )
        }
    }

    /** The generic entry that the Compose runtime calls (see ComposableBridge). */
    fun invoke(composer: Any?, changed: Any?): Any? = ComposableBridge.invoke(this, composer, changed)
}
