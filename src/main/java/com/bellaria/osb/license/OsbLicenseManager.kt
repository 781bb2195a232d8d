/*
 * Activates, re-validates and pairs an OSB device license by sending JSON POSTs to a server whose
 * base URL is re-read on each request. Every network call goes through post, which runs OkHttp on
 * Dispatchers.IO and hands back the status code and body text; callers turn those into
 * LicenseException errors or LicenseState values. A successful activate or validate stores
 * LicenseInfo as JSON in private SharedPreferences, and getSavedLicense reads it back at the next
 * checkLicense. The state flow starts at Checking until checkLicense or activate sets it. Pairing
 * takes two steps: startPairing returns a session whose code and token go to pollPairing until it
 * reports Activated with a key code.
 */
package com.bellaria.osb.license

import android.content.Context
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.time.format.DateTimeFormatter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Verifies and persists the OSB device license against the API.
 * [checkLicense] re-validates the saved license with the server;
 * [state] exposes the current license state.
 */
class OsbLicenseManager(
    context: Context,
    private val deviceIdProvider: () -> String,
    private val deviceNameProvider: () -> String,
    private val baseUrlProvider: () -> String,
) {
    /**
     * Both timeouts are 10 seconds. A timeout or connection failure throws out of activate,
     * startPairing and pollPairing, but checkLicense catches it and falls back offline.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()
    internal val prefs = context.applicationContext
        .getSharedPreferences("osb_license", Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }

    internal val _state = MutableStateFlow<LicenseState>(LicenseState.Checking)
    val state: StateFlow<LicenseState> = _state.asStateFlow()

    /** Validate [keyCode] with the server; on success persist + expose Valid. */
    suspend fun activate(keyCode: String): LicenseInfo {
        // Normalises input, so " abcd-12 " becomes "ABCD-12". Locale.ROOT stops locale-specific
        // case rules from changing letters, and this normalised key is the one stored and later
        // re-sent by checkLicense.
        val key = keyCode.trim().uppercase(Locale.ROOT)
        val (code, body) = post("/device/activate", deviceBody(key))
        when (code) {
            200 -> Unit
            // Only a body whose code is "TYPE_MISMATCH" maps to TYPE_MISMATCH. An unreadable body
            // or any other code, including ErrCode's empty default, becomes DEVICE_MISMATCH.
            409 -> {
                val err = runCatching { json.decodeFromString<ErrCode>(body).code }.getOrNull()
                throw LicenseException(
                    if (err == "TYPE_MISMATCH") LicenseError.TYPE_MISMATCH else LicenseError.DEVICE_MISMATCH
                )
            }
            // Same pattern as 409: only "EXPIRED" maps to EXPIRED, and anything else, even an
            // unparseable body, is reported as REVOKED.
            403 -> {
                val err = runCatching { json.decodeFromString<ErrCode>(body).code }.getOrNull()
                throw LicenseException(
                    if (err == "EXPIRED") LicenseError.EXPIRED else LicenseError.REVOKED
                )
            }
            404 -> throw LicenseException(LicenseError.INVALID_KEY)
            else -> throw LicenseException(LicenseError.SERVER, "Activation failed (HTTP $code)")
        }
        // Only a 200 reaches this point. A body missing tenantId or dataSchema throws a
        // serialization exception, and then nothing is persisted and the state is left unchanged.
        val r = json.decodeFromString<ActivateResponse>(body)
        // Setting lastValidatedAtMillis to now starts the offline grace clock used by
        // offlineFallback. An expiresAt that cannot be parsed becomes null, and checkLicense never
        // treats a null expiry as expired.
        val info = LicenseInfo(
            keyCode = key,
            tenantId = r.tenantId,
            tenantName = r.tenantName,
            dataSchema = r.dataSchema,
            deviceType = r.deviceType,
            expiresAtMillis = parseIsoMillis(r.expiresAt),
            lastValidatedAtMillis = System.currentTimeMillis(),
            features = r.features,
            terminalCode = r.terminalCode,
            storeId = r.storeId,
            storeName = r.storeName,
        )
        // Persisting comes before publishing Valid, so any reader reacting to the new state
        // already finds the license saved.
        persist(info)
        _state.value = LicenseState.Valid(info)
        return info
    }

    /**
     * Startup entry point: validate the saved license if there is one, otherwise report
     * NotActivated. When the server can't be reached or answers unexpectedly, an expired
     * license locks and any other falls back to the offline grace period.
     */
    suspend fun checkLicense() {
        val saved = getSavedLicense()
        if (saved == null) {
            _state.value = LicenseState.NotActivated
            return
        }
        // True only when an expiry is known and already past, measured on the device clock before
        // any network call.
        val expired = saved.expiresAtMillis?.let { it < System.currentTimeMillis() } == true
        try {
            val (code, body) = post("/device/validate", deviceBody(saved.keyCode))
            // A non-200 status and a 200 whose body does not decode both give null, which is then
            // handled exactly like an unreachable server.
            val result = if (code == 200) runCatching { json.decodeFromString<ValidateResponse>(body) }.getOrNull() else null
            if (result == null) {
                _state.value = if (expired) LicenseState.Locked("This license has expired") else offlineFallback(saved)
                return
            }
            if (result.valid) {
                // Values missing from the response keep their saved values, except storeId and
                // storeName, which are replaced even when the server sends null. The key and
                // tenant fields are never changed here.
                val info = saved.copy(
                    lastValidatedAtMillis = System.currentTimeMillis(),
                    expiresAtMillis = parseIsoMillis(result.expiresAt) ?: saved.expiresAtMillis,
                    features = result.features ?: saved.features,
                    terminalCode = result.terminalCode ?: saved.terminalCode,
                    deviceType = result.deviceType ?: saved.deviceType,
                    storeId = result.storeId,
                    storeName = result.storeName,
                )
                persist(info)
                _state.value = LicenseState.Valid(info)
            } else {
                // A server rejection locks at once, ignoring any remaining grace days. The saved
                // license is not erased, so the next checkLicense asks the server again.
                _state.value = LicenseState.Locked(when (result.code) {
                    "EXPIRED" -> "This license has expired"
                    "REVOKED" -> "This license has been revoked. Please contact your administrator"
                    "DEVICE_MISMATCH" -> "Device registration mismatch"
                    "TYPE_MISMATCH" -> "This key is not an OSB license key"
                    else -> "Unable to verify license"
                })
            }
        } catch (e: Exception) {
            // Catches IOException from post and any other exception, so checkLicense itself never
            // throws.
            _state.value = if (expired) LicenseState.Locked("This license has expired") else offlineFallback(saved)
        }
    }

    /** The saved license, or null when none is saved or it cannot be read. */
    @get:JvmName("savedLicenseOrNull")
    val savedLicense: LicenseInfo? get() = getSavedLicense()

    fun getSavedLicense(): LicenseInfo? {
        // A missing entry and corrupt JSON both give null, which checkLicense reports as
        // NotActivated.
        val raw = prefs.getString(KEY_LICENSE_INFO, null) ?: return null
        return runCatching { json.decodeFromString<LicenseInfo>(raw) }.getOrNull()
    }

    /**
     * Uses camelCase keys and a fixed deviceType of "OSB", while the pairing calls send snake_case
     * keys.
     */
    fun deviceBody(keyCode: String): Map<String, Any?> = mapOf(
        "keyCode" to keyCode,
        "deviceId" to deviceIdProvider(),
        "deviceType" to "OSB",
        "deviceName" to deviceNameProvider(),
        "deviceModel" to (Build.MODEL ?: "Android"),
        "osVersion" to "Android ${Build.VERSION.RELEASE}",
    )

    /** Requests a pairing session for this device. */
    suspend fun startPairing(): PairingSession {
        val (code, body) = post(
            "/device/pair",
            mapOf(
                "device_id" to deviceIdProvider(),
                "device_type" to "OSB",
                "device_name" to deviceNameProvider(),
            )
        )
        // Any non-200 becomes a SERVER error, and a body that does not decode throws a
        // serialization exception instead.
        if (code != 200) throw LicenseException(LicenseError.SERVER, "Pairing failed (HTTP $code)")
        return json.decodeFromString<PairingSession>(body)
    }

    /** Polls the state of a pairing [session]; a 404 means the session has expired. */
    suspend fun pollPairing(session: PairingSession): PairingPoll {
        val (code, body) = post(
            "/device/pair/status",
            mapOf("code" to session.code, "pair_token" to session.pairToken)
        )
        if (code != 200) {
            // 404 is the only non-200 that returns normally; every other status throws.
            if (code == 404) return PairingPoll.Expired
            throw LicenseException(LicenseError.SERVER, "Pairing poll failed (HTTP $code)")
        }
        val r = json.decodeFromString<PairPollResponse>(body)
        val keyCode = r.keyCode
        // "activated" without a key_code is treated as Pending, so the caller keeps polling.
        return if (r.status == "activated" && keyCode != null) PairingPoll.Activated(keyCode)
        else PairingPoll.Pending
    }

    fun persist(info: LicenseInfo) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so getSavedLicense sees the new value straight away.
        prefs.edit().putString(KEY_LICENSE_INFO, json.encodeToString(info)).apply()
    }

    /** HTTP POST on Dispatchers.IO; returns the status code and the response body. */
    private suspend fun post(path: String, body: Map<String, Any?>): Pair<Int, String> =
        withContext(Dispatchers.IO) {
            // The map is serialised with org.json's JSONObject, and the path is appended to
            // baseUrlProvider's string exactly as given.
            val req = Request.Builder()
                .url(baseUrlProvider() + path)
                .post(JSONObject(body).toString().toRequestBody(JSON_MEDIA))
                .build()
            // use closes the response. A missing body becomes an empty string, and error statuses
            // are returned for the caller to map rather than thrown.
            client.newCall(req).execute().use { it.code to (it.body?.string() ?: "") }
        }

    sealed interface PairingPoll {
        data class Activated(val keyCode: String) : PairingPoll

        object Expired : PairingPoll

        /** Not approved yet: keep polling. */
        object Pending : PairingPoll
    }

    /**
     * When the server leaves them out, expiresIn defaults to 600 and pollInterval to 3.
     */
    @Serializable
    data class PairingSession(
        val code: String,
        @SerialName("pair_token") val pairToken: String,
        @SerialName("pair_url") val pairUrl: String? = null,
        @SerialName("expires_in") val expiresIn: Int = 600,
        @SerialName("poll_interval") val pollInterval: Int = 3,
    )

    /**
     * code defaults to an empty string, which checkLicense shows as the generic "Unable to verify
     * license".
     */
    @Serializable
    data class ValidateResponse(
        val valid: Boolean,
        val code: String = "",
        val deviceType: String? = null,
        val expiresAt: String? = null,
        val features: Map<String, String>? = null,
        val terminalCode: String? = null,
        val lanSecret: String? = null,
        val storeId: String? = null,
        val storeName: String? = null,
    )


    @Serializable
    data class ErrCode(val code: String = "")

    /** 단말 페어링 폴링 응답. */
    @Serializable
    data class PairPollResponse(
        val status: String,
        @SerialName("key_code")
        val keyCode: String? = null,
    )

    /**
     * Only tenantId and dataSchema are required, so a 200 body without either fails to decode in
     * activate.
     */
    @Serializable
    data class ActivateResponse(
        val tenantId: String,
        val tenantName: String? = null,
        val dataSchema: String,
        val deviceType: String? = null,
        val expiresAt: String? = null,
        val features: Map<String, String>? = null,
        val terminalCode: String? = null,
        val lanSecret: String? = null,
        val storeId: String? = null,
        val storeName: String? = null,
    )

    companion object {
        private val JSON_MEDIA = "application/json".toMediaType()
        private const val KEY_LICENSE_INFO = "license-info"

        /**
         * Whole days are counted by integer division: 3.5 days since the last validation gives
         * days = 3 and remaining = 4, which yields GracePeriod(info, 4). From 7 days onward
         * remaining is 0 or less, which locks. A clock earlier than lastValidatedAtMillis makes
         * days negative and remaining more than 7.
         */
        fun offlineFallback(info: LicenseInfo): LicenseState {
            val graceDays = 7
            val days = ((System.currentTimeMillis() - info.lastValidatedAtMillis) /
                    (24L * 60L * 60L * 1000L)).toInt()
            val remaining = graceDays - days
            return if (remaining > 0) LicenseState.GracePeriod(info, remaining)
            else LicenseState.Locked(
                "Server verification has failed for an extended period. " +
                    "Please check your network"
            )
        }
        /** 오프셋 포함 OffsetDateTime ISO 또는 Instant ISO 문자열을 epoch 밀리초로 변환, 실패 시 null */
        fun parseIsoMillis(s: String?): Long? {
            // Null, empty or whitespace-only input gives null without attempting a parse.
            if (s.isNullOrBlank()) return null
            // First tries an ISO date-time with a zone offset, then falls back to Instant.parse;
            // if both fail, the result is null instead of an exception.
            return runCatching { java.time.OffsetDateTime.parse(s, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant().toEpochMilli() }
                .recoverCatching { java.time.Instant.parse(s).toEpochMilli() }
                .getOrNull()
        }
    }
}
