/*
 * Holds one serializable cloud message: a required command string plus optional order, order
 * status and item completion fields.
 */
package com.bellaria.osb.data.cloud

import kotlinx.serialization.Serializable

/**
 * Every field except cmd defaults to null, so a message can leave out the fields it does not
 * carry.
 */
@Serializable
data class WsCloudMessage(
    val cmd: String,

    val order: AwsOrderDto? = null,

    val order_id: String? = null,
    val order_status: String? = null,

    val order_item_id: String? = null,
    val is_completed: Boolean? = null
)
