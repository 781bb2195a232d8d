package com.bellaria.osb.license

import kotlinx.serialization.Serializable

/**
 * Only valid is required; fields absent from the JSON decode to their defaults, mostly null.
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
