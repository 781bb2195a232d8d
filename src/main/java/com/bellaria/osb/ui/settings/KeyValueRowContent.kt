/*
 * Renders a label and value on one line, with the key in a muted color and the value selectable.
 * The file annotations put this function into the shared multifile JVM class SettingsScreenKt.
 */
@file:JvmName("SettingsScreenKt")
@file:JvmMultifileClass

package com.bellaria.osb.ui.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Renders a single key/value line.
 */
@Composable
fun KeyValueRow(key: String?, value: String) {
    val tonalPalette = MaterialTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // key is nullable, and Kotlin's string template turns a null key into the literal text
        // "null: ".
        Text(
            text = "$key: ",
            style = MaterialTheme.typography.bodyMedium,
            color = tonalPalette.onSurfaceVariant
        )
        // Only the value sits inside SelectionContainer, so users can select and copy the value
        // but not the key.
        SelectionContainer {
            Text(
                text = value,
                style = MaterialTheme.typography.bodyMedium,
                color = tonalPalette.onSurface
            )
        }
    }
}
