package com.bellaria.osb.license

import java.time.format.DateTimeFormatter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class OsbLicenseManager {

    /**
     * Missing code decodes as an empty string.
     */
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
     * tenantId and dataSchema have no defaults, so a response missing either fails to decode.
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
        /** 오프셋 포함 OffsetDateTime ISO 또는 Instant ISO 문자열을 epoch 밀리초로 변환, 실패 시 null */
        fun parseIsoMillis(s: String?): Long? {
            if (s.isNullOrBlank()) return null
            // A local date-time with no offset fails both parsers and yields null; every parse or
            // overflow error is caught, so callers only ever see null.
            return runCatching { java.time.OffsetDateTime.parse(s, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant().toEpochMilli() }
                .recoverCatching { java.time.Instant.parse(s).toEpochMilli() }
                .getOrNull()
        }
    }
}
