/*
 * Holds one order record for kotlinx.serialization, with snake_case property names used directly
 * as the JSON keys.
 */
package com.bellaria.osb.data.cloud

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only order_id is required; any other absent field decodes to null, and items are kept as untyped
 * JsonElement values.
 */
@Serializable
data class AwsOrderDto(
    val order_id: String,
    val store_id: String? = null,
    val order_type: String? = null,
    val order_status: String? = null,
    val order_date: String? = null,
    val table_number: String? = null,
    val customer_name: String? = null,
    val order_number: String? = null,
    val memo: String? = null,
    val channel: String? = null,
    val provider_id: String? = null,
    val provider_name: String? = null,
    val items: List<JsonElement>? = null
)
