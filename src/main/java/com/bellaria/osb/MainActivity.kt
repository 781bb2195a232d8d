/*
 * Sets the activity's content to the Screens composable inside two ThemeContent layers, then
 * chooses the screen from the view model's licence state. Screens collects licenseState and, on
 * each new value, shows launch part 2 while checking. When the licence is not activated or is
 * locked, it shows a centred, scrolling column of panes 1 and 3; when it is valid or in its grace
 * period, it shows pane 0. Its two-argument invoke is the generic entry and hands the call to
 * ComposableBridge.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.bellaria.osb

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bellaria.osb.license.LicenseState
import com.bellaria.osb.ui.ComposableBridge
import com.bellaria.osb.ui.OSBScreenPane
import com.bellaria.osb.ui.OSBScreenPart
import com.bellaria.osb.ui.OSBViewModel
import com.bellaria.osb.ui.theme.SettingsTheme
import com.bellaria.osb.ui.theme.ThemeContent

/** The launcher: the launch screen while the licence is checked, then the gate or the board. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs first so that the ComponentActivity's own setup, including restoring saved state,
        // is done before any content is set.
        super.onCreate(savedInstanceState)
        // The board is laid out for the panel (classId 1) inside the app theme (classId 0).
        val panel = ComposableLambdaImpl(0x05C0A1ED, true, ThemeContent(ComposableLambdaImpl(0x05C0A1EE, true, Screens()), 0, 1))
        // The cast lets the ThemeContent object go where setContent expects a composable lambda;
        // the cast is unchecked.
        @Suppress("UNCHECKED_CAST")
        setContent(content = ThemeContent(panel, 0, 0) as @Composable () -> Unit)
    }

    private class Screens : @Composable () -> Unit {
        @Composable
        override fun invoke() {
            // Scoped to the activity's ViewModelStore, so every recomposition gets the same
            // instance.
            val model: OSBViewModel = viewModel()
            // Collected only while the lifecycle is at least STARTED; each new state recomposes
            // Screens and reruns this choice.
            when (model.licenseState.collectAsStateWithLifecycle().value) {
                LicenseState.Checking -> OSBScreenPart(2)()
                LicenseState.NotActivated, is LicenseState.Locked ->
                    // The gate, centred on the background of the theme it uses.
                    SettingsTheme(model.appearance.collectAsStateWithLifecycle().value) {
                        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                            Box(contentAlignment = Alignment.Center) {
                                // Width is capped at 720 dp, and the scroll comes before the
                                // padding, so the 24 dp inset scrolls with the content.
                                Column(Modifier.widthIn(max = 720.dp).verticalScroll(rememberScrollState()).padding(24.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(24.dp)) {
                                    OSBScreenPane(model, 1)()
                                    // The licence card: the key form, or why the licence is locked.
                                    OSBScreenPane(model, 3)()
                                }
                            }
                        }
                    }
                is LicenseState.Valid, is LicenseState.GracePeriod -> OSBScreenPane(model, 0)()
            }
        }

        fun invoke(composer: Any?, changed: Any?): Any? = ComposableBridge.invoke(this, composer, changed)
    }
}
