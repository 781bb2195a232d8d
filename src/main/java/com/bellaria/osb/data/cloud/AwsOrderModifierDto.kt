/*
 * Modifier entry within an order item; both fields may be omitted and default to null.
 */
package com.bellaria.osb.data.cloud

import kotlinx.serialization.Serializable

@Serializable
data class AwsOrderModifierDto(
    val label: String? = null,
    val price_adjustment: String? = null
)
