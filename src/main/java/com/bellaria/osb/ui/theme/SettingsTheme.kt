/*
 * Chooses the Material 3 color scheme for the settings screen from an Appearance value. LIGHT and
 * DARK map straight to the two fixed schemes. SYSTEM reads the night-mode bits of the current
 * Configuration on each composition, and the chosen scheme is handed to MaterialTheme around the
 * given content.
 */
package com.bellaria.osb.ui.theme

import android.content.res.Configuration
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration

// Color schemes for the settings screen: light, dark, or following the system.

val LightColors: ColorScheme = lightColorScheme(
    primary = Color(0xFF1A73E8),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD7E6FB),
    onPrimaryContainer = Color(0xFF0C447C),
    secondary = Color(0xFF1A73E8),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFD7E6FB),
    onSecondaryContainer = Color(0xFF0C447C),
    background = Color(0xFFF4F4F6),
    onBackground = Color(0xFF1B1B1F),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF1B1B1F),
    surfaceVariant = Color(0xFFECECEF),
    onSurfaceVariant = Color(0xFF5C5C63),
    error = Color(0xFFD93025),
    outlineVariant = Color(0xFFD9D9DE),
)

/**
 * As in the light scheme, secondary and its container repeat the primary colors; roles not listed
 * keep darkColorScheme's defaults.
 */
val DarkColors: ColorScheme = darkColorScheme(
    primary = Color(0xFF8AB4F8),
    onPrimary = Color(0xFF002F6C),
    primaryContainer = Color(0xFF1E3A5F),
    onPrimaryContainer = Color(0xFFD2E3FB),
    secondary = Color(0xFF8AB4F8),
    onSecondary = Color(0xFF002F6C),
    secondaryContainer = Color(0xFF1E3A5F),
    onSecondaryContainer = Color(0xFFD2E3FB),
    background = Color(0xFF111318),
    onBackground = Color(0xFFE3E3E8),
    surface = Color(0xFF1B1F25),
    onSurface = Color(0xFFE3E3E8),
    surfaceVariant = Color(0xFF2A2E35),
    onSurfaceVariant = Color(0xFFB6B8BE),
    error = Color(0xFFF28B82),
    outlineVariant = Color(0xFF3A3E45),
)

@Composable
fun SettingsTheme(appearance: Appearance, content: @Composable () -> Unit) {
    // A when expression must be exhaustive, so a new Appearance value will not compile until it
    // gets a branch here.
    val scheme = when (appearance) {
        Appearance.LIGHT  -> LightColors
        Appearance.DARK   -> DarkColors
        Appearance.SYSTEM -> {
            // Masking uiMode keeps only the night bits; only UI_MODE_NIGHT_YES counts as dark, so
            // an undefined night mode falls back to the light scheme.
            val isDark = (LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
            if (isDark) DarkColors else LightColors
        }
    }
    MaterialTheme(
        colorScheme = scheme,
        content     = content,
    )
}
