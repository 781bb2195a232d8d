package com.bellaria.osb.ui.settings

import com.bellaria.osb.ui.OSBViewModel

/**
 * Stores the trimmed device name, activates the license [key] and reports the
 * failure message to [onResult], or null when activation succeeded.
 */
suspend fun runLicenseActivation(
    viewModel: OSBViewModel,
    deviceNameInput: String,
    key: String,
    onResult: (String?) -> Unit
) {
    // The trimmed name is set before activation starts, whether activation then succeeds or fails.
    viewModel.setDeviceName(deviceNameInput.trim())
    val result = viewModel.activateLicense(key)
    onResult(result.exceptionOrNull()?.message)
}
