package com.bellaria.osb.license

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields missing from the JSON fall back to defaults: expiresIn 600, pollInterval 3.
 */
@Serializable
data class PairingSession(
    val code: String,
    @SerialName("pair_token") val pairToken: String,
    @SerialName("pair_url") val pairUrl: String? = null,
    @SerialName("expires_in") val expiresIn: Int = 600,
    @SerialName("poll_interval") val pollInterval: Int = 3,
)
