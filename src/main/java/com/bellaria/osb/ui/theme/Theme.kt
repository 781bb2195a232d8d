package com.bellaria.osb.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

// Connected green as primary and disconnected red as error; background and
// surface share BgMiddle, with OnBackground as text on both.
val DarkScheme: ColorScheme = darkColorScheme(
    primary = ConnectedGreen,
    background = BgMiddle,
    onBackground = OnBackground,
    surface = BgMiddle,
    onSurface = OnBackground,
    error = DisconnectedRed,
)

/**
 * The app's dark Material theme with [AppTypography].
 */
@Composable
fun AndroidOSBTheme(
    content: @Composable () -> Unit,
) {
    // Only the listed color roles and the typography are set here. Unset roles come from
    // darkColorScheme, and shapes come from the MaterialTheme default.
    MaterialTheme(
        colorScheme = DarkScheme,
        typography = AppTypography,
    content = content,
    )
}
