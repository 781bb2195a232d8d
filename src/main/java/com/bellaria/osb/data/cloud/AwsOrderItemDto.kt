package com.bellaria.osb.data.cloud

import kotlinx.serialization.Serializable

/**
 * AWS の注文明細 1 行分の DTO。
 * order_item_id のみ必須で、それ以外の項目は省略時に null となる。
 */
@Serializable
data class AwsOrderItemDto(
    val order_item_id: String,
    val qty: Int? = null,
    val unit_price: String? = null,
    val is_completed: Boolean? = null,
    val label: String? = null,
    val memo: String? = null,
    val menu_category_id: String? = null,
    val menu_category_label: String? = null,
    val modifiers: List<AwsOrderModifierDto>? = null
)
