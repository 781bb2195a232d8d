/*
 * Decodes an order list response; a missing orders field becomes an empty list, and a missing
 * server_time becomes null.
 */
package com.bellaria.osb.data.cloud

import kotlinx.serialization.Serializable

@Serializable
data class AwsOrderListResponse(
    val orders: List<AwsOrderDto> = emptyList(),
    val server_time: String? = null
)
