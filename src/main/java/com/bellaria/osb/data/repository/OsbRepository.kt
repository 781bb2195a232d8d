package com.bellaria.osb.data.repository

import android.content.Context
import com.bellaria.osb.data.cloud.CloudOrderSource
import com.bellaria.osb.data.cloud.ConnectionSettingsStore
import com.bellaria.osb.data.settings.SettingsStore
import com.bellaria.osb.license.LicenseState
import com.bellaria.osb.license.OsbLicenseManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OsbRepository(
    context: Context,
    private val settings: SettingsStore,
) {
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the collectors and restarts running
     * alongside it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Sync connection settings (storeId, baseUrl) — written by the license flow, read by the cloud source. */
    internal val connection = ConnectionSettingsStore(context.applicationContext)

    val license = OsbLicenseManager(
        context = context.applicationContext,
        deviceIdProvider = { settings.deviceId.value },
        deviceNameProvider = { settings.deviceName.value },
        baseUrlProvider = { connection.baseUrl },
    )

    internal val cloudSource = CloudOrderSource(
        license = license,
        settings = settings,
        connection = connection,
    )

    var started = false

    init {
        // Restart the cloud source whenever the linked store changes.
        scope.launch {
            // Restarts happen only once started is true; before that a store change is ignored.
            connection.storeId.collect { _ ->
                if (started) {
                    cloudSource.stop()
                    // start runs in its own coroutine so this collector is not held while it runs.
                    scope.launch { cloudSource.start() }
                }
            }
        }
        // Persist the store id of a valid or grace-period license.
        scope.launch {
            license.state.collect { state ->
                val info = when (state) {
                    is LicenseState.Valid -> state.info
                    is LicenseState.GracePeriod -> state.info
                    else -> null
                }
                // A null store id is stored as an empty string; other license states leave the
                // stored id unchanged.
                info?.let { connection.setStoreId(it.storeId.orEmpty()) }
            }
        }
    }

    /** Starts the order feed at app start; from then on a store change restarts it. */
    fun start() {
        started = true
        cloudSource.start()
    }

    /**
     * Activates this device with [licenseKey]. The issued store id is stored and, if the cloud
     * source is running, it is restarted.
     */
    @Throws(com.bellaria.osb.license.LicenseException::class)
    suspend fun activateLicense(licenseKey: String): com.bellaria.osb.license.LicenseInfo {
        val info = license.activate(licenseKey)
        // Stored here rather than left to the state collector, so the id is in place before the
        // restart below.
        connection.setStoreId(info.storeId.orEmpty())
        if (started) {
            cloudSource.stop()
            scope.launch { cloudSource.start() }
        }
        return info
    }
}
