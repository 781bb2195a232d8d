package com.bellaria.osb.license

import kotlinx.serialization.Serializable

/** 라이선스에 묶인 테넌트·스키마·키. */
@Serializable
data class LicenseInfo(
    val keyCode: String,
    val tenantId: String,
    val tenantName: String? = null,
    val dataSchema: String,
    /** 발급된 기기 타입 */
    val deviceType: String? = null,
    /** 만료 시각(없으면 null) */
    val expiresAtMillis: Long? = null,
    /** 마지막 서버 확인 시각. */
    val lastValidatedAtMillis: Long = 0L,
    val features: Map<String, String>? = null,
    // 매장/터미널 스코프(선택).
    val terminalCode: String? = null,
    val storeId: String? = null,
    val storeName: String? = null,
)
