/*
 * A no-argument callback that writes a fixed value into a shared MutableState<Any?>, with the
 * value chosen by kind: true for 0, 4 and 7, SettingsSection.DEVICE for 8, and false for every
 * other kind.
 */
package com.bellaria.osb.ui

import androidx.compose.runtime.MutableState
import com.bellaria.osb.ui.settings.SettingsSection

internal class OSBScreenFlagSetter(
    private val state: MutableState<Any?>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> state.value = true
            1 -> state.value = false
            2 -> state.value = false
            3 -> state.value = false
            4 -> state.value = true
            5 -> state.value = false
            6 -> state.value = false
            7 -> state.value = true
            // Kind 8 writes a section rather than a Boolean, which the Any? type of the holder
            // allows.
            8 -> state.value = SettingsSection.DEVICE
            9 -> state.value = false
            else -> state.value = false
        }
    }
}
