package com.bellaria.osb.data

/// 売上チャネル ID → 表示名 / アイコンキー のマッピング。
data class DeliveryChannel(
    val providerId: String,
    val displayName: String,
    /// アイコン識別子。
    val iconKey: String // e.g. "bike" / "car" / "box" / "globe" / "restaurant"
) {
    companion object {
        /// 既知のチャネル ID → (表示名, アイコンキー)。
        @JvmField
        val catalog: Map<String, Pair<String, String>> = mapOf(
            "online" to Pair("Online", "globe"),
            "grubhub" to Pair("GrubHub", "restaurant"),
            "ubereats" to Pair("Uber Eats", "car"),
            "doordash" to Pair("DoorDash", "bike"),
            "postmates" to Pair("Postmates", "box"),
            "chownow" to Pair("ChowNow", "takeout"),
            "ezcater" to Pair("ezCater", "tray")
        )
    }
}
