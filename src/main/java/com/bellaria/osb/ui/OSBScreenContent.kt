/*
 * A composable function object that shows the settings screen, either framed in a rounded,
 * shadowed surface for kind 0 or placed bare for any other kind. In both cases SettingsScreen gets
 * the same view model, and its back action is an OSBScreenFlagSetter with kind 2, which writes
 * false into the shared state holder passed in here. The two-argument invoke passes the composer
 * and change flags on to ComposableBridge.
 */
package com.bellaria.osb.ui

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bellaria.osb.ui.settings.SettingsScreen

/**
 * state is the holder that the back action clears, and kind only chooses between the framed and
 * bare layouts.
 */
internal class OSBScreenContent(
    private val model: OSBViewModel,
    private val state: MutableState<Any?>,
    private val kind: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        when (kind) {
            // Kind 0 first takes 85% of the width and 90% of the height, then caps the width at
            // 840dp. For example, on a 1200dp-wide screen 85% is 1020dp, so the cap narrows it to
            // 840dp.
            0 ->
                Surface(
                    modifier =
                        Modifier.fillMaxWidth(0.85f)
                            .fillMaxHeight(0.9f)
                            // Frees the fixed width, so the cap below can narrow it on wide screens.
                            .wrapContentWidth()
                            .widthIn(max = 840.dp)
                            .heightIn(min = 0.dp),
                    shape = RoundedCornerShape(24.dp),
                    color = MaterialTheme.colorScheme.background,
                    tonalElevation = 0.dp,
                    shadowElevation = 8.dp,
                ) {
                    SettingsScreen(
                        model = model,
                        onBack = remember { OSBScreenFlagSetter(state, 2) },
                    )
                }
            else ->
                SettingsScreen(
                    model = model,
                    onBack = remember { OSBScreenFlagSetter(state, 2) },
                )
        }
    }

    /** The generic entry that the Compose runtime calls (see ComposableBridge). */
    fun invoke(composer: Any?, changed: Any?): Any? = ComposableBridge.invoke(this, composer, changed)
}
