package com.bellaria.osb.data

import kotlinx.serialization.Serializable

/// POS 認証メッセージ。`type` 以外のフィールドは省略可能。
@Serializable
data class AuthMessage(
    val type: String,
    val v: Int? = null,
    val deviceType: String? = null,
    val storeId: String? = null,
    val nonce: String? = null,
    val mac: String? = null,
    val reason: String? = null,
)
