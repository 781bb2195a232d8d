package com.bellaria.osb.data

import java.math.BigDecimal
import kotlinx.serialization.Serializable

// 注文アイテムデータクラス
@Serializable
data class OCPOSOrderItem(
    val id: String,
    val label: String,
    val qty: Int,
    @Serializable(with = BigDecimalSerializer::class)
    val price: BigDecimal,
    val memo: String = "",
    val modifierItems: List<OCPOSOrderItem> = emptyList(),
    val isCompleted: Boolean = false // 調理完了フラグ
)
