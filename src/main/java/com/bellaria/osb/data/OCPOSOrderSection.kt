package com.bellaria.osb.data

import kotlinx.serialization.Serializable

// --- 注文表示・編集用データ構造 ---
@Serializable
data class OCPOSOrderSection(
    var id: String = "",
    var title: String = "",
    var items: List<OCPOSOrderItem> = emptyList()
)
