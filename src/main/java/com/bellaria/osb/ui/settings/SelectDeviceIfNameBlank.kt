package com.bellaria.osb.ui.settings

import androidx.compose.runtime.MutableState

/**
 * If the device name has not been set, land on the Device section so the
 * operator can name the device first.
 */
fun selectDeviceIfNameBlank(isNameBlank: Boolean, selectedSection: MutableState<SettingsSection>) {
    // A non-blank name leaves the selected section as it is.
    if (isNameBlank) selectedSection.value = SettingsSection.DEVICE
}
