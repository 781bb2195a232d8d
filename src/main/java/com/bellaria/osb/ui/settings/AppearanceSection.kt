/*
 * Draws the appearance picker for the Settings screen. When classId is 0 it sits inside a titled
 * settings card with an icon, accent and helper text, and for any other classId it is a bare row.
 * Both paths put one AppearanceCard per Appearance entry in a full-width row, mark the entry equal
 * to the current appearance as selected, and pass taps to onChange. The class holds no state, so
 * the highlight moves only when the caller composes it again with the new appearance.
 */
package com.bellaria.osb.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bellaria.osb.ui.ComposableBridge

import com.bellaria.osb.ui.theme.Appearance

// Appearance card (classId 0) and its row of selectable appearance cards (any other classId).
internal class AppearanceSection(
    private val appearance: Appearance,
    private val onChange: (Appearance) -> Unit,
    private val classId: Int,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        when (classId) {
            0 -> {
        // ── Appearance ──
        SettingsCard(
            title = "Appearance",
            icon = Icons.Filled.DarkMode,
            accent = AccentGeneral,
            helper = "Choose how the Settings screen looks.",
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each card has weight 1f, so the row's width left after the 14 dp gaps is split
                // evenly: with n entries, every card gets one n-th of it.
                for (a in Appearance.entries) {
                    // The click reports that card's own entry even when it is already selected, so
                    // onChange can receive the current value.
                    AppearanceCard(
                        mode = a,
                        selected = a == appearance,
                        onClick = { onChange(a) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
            }
            else -> {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // This is the same row as in the card branch, so the two copies must be changed
                // together to keep them alike.
                for (a in Appearance.entries) {
                    AppearanceCard(
                        mode = a,
                        selected = a == appearance,
                        onClick = { onChange(a) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            }
        }
    }

    /** The generic entry that the Compose runtime calls (see ComposableBridge). */
    fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? = ComposableBridge.invoke(this, scope, composer, changed)
}
