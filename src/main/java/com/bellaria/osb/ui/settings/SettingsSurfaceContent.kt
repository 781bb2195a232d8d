/*
 * Wraps the settings content in a full-size Surface and a Scaffold, both painted with the theme
 * background color. The top bar gets isAdmin, onBack and the caller's deviceNamePrompted state.
 * The content lambda receives the Scaffold's inner padding, which it needs to apply to stay clear
 * of the bar.
 */
package com.bellaria.osb.ui.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * The settings content surface: a full-size Surface wrapping a Scaffold
 * whose top bar holds the back arrow.
 */
@Composable
internal fun SettingsSurface(
    isAdmin: Boolean,
    onBack: () -> Unit,
    deviceNamePrompted: MutableState<Boolean>,
    content: @Composable (PaddingValues) -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
    ) {
        Scaffold(
            containerColor = MaterialTheme.colorScheme.background,
            topBar = {
                HomeTopBar(
                    isAdmin = isAdmin,
                    onBack = onBack,
                    deviceNamePrompted = deviceNamePrompted
                )
            },
            content = content
        )
    }
}
