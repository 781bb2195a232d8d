package com.bellaria.osb.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bellaria.osb.OCPOSApplication
import com.bellaria.osb.data.repository.OsbRepository
import com.bellaria.osb.data.settings.SettingsStore
import com.bellaria.osb.license.LicenseState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class OSBViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Throws ClassCastException unless the running Application is an OCPOSApplication.
     */
    private val app = application as OCPOSApplication

    /** Repository, exposed to screens. */
    val repo: OsbRepository = app.repository

    /** App settings, exposed to screens. */
    val settings: SettingsStore = app.settings

    // ── Cloud / order state ────────────────────────────────────────

    val orders = repo.cloudSource.orders

    val connected = repo.cloudSource.isConnected

    val connectionStatus = repo.cloudSource.connectionStatus

    // ── License state ──────────────────────────────────────────────

    val licenseState = repo.license.state

    // ── Settings surface ───────────────────────────────────────────

    /** POS store identifier. Pulls from the repository's connection,
     *  not from settings. */
    val storeId = repo.connection.storeId

    val deviceName = app.settings.deviceName

    val deviceId = app.settings.deviceId

    val appearance = app.settings.appearance

    init {
        // Runs once per ViewModel instance; viewModelScope cancels the check when the ViewModel is
        // cleared.
        viewModelScope.launch {
            repo.license.checkLicense()
        }
    }

    /**
     * Attempt to activate the license with the given key.
     * Returns success/failure.
     */
    suspend fun activateLicense(licenseKey: String): Result<Unit> {
        // Any Throwable but cancellation is returned as a failure; a cancelled caller stops.
        return try {
            repo.activateLicense(licenseKey)
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /** Checks the saved license with the server again (Retry on a locked license). */
    fun recheckLicense() {
        viewModelScope.launch { repo.license.checkLicense() }
    }

    /** Deactivate the current license and clear the store identifier. */
    fun deactivateLicense() {
        val license = repo.license
        // apply() writes asynchronously; the in-memory state below changes immediately without
        // waiting for the write.
        license.prefs.edit().remove("license-info").apply()
        license._state.value = LicenseState.NotActivated
        repo.connection.setStoreId("")
    }

    /**
     * Update the device name preference (trimmed; no-op if unchanged).
     */
    fun setDeviceName(name: String) {
        val trimmed = name.trim()
        val state = settings._deviceName
        // Compared after trimming, so " Till 1 " against a stored "Till 1" writes nothing.
        if (trimmed == state.value) {
            return
        }
        settings.prefs.edit().putString("deviceName", trimmed).apply()
        state.value = trimmed
    }
}
