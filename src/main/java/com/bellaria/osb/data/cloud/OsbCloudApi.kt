package com.bellaria.osb.data.cloud

import com.bellaria.osb.data.IsoDateSerializer
import com.bellaria.osb.data.OCPOSJson
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/** The server clock of an orders response, or null when it has none. */
val AwsOrderListResponse.serverTime: Date?
    get() = server_time?.let { IsoDateSerializer.parseIso8601(it) }

/**
 * REST side of the orders API: a snapshot of a store's orders, or the changes since a time.
 * Authenticated with X-License-Key + X-Device-Id, like the WebSocket.
 */
class OsbCloudApi(
    private val keyCodeProvider: () -> String?,
    private val deviceIdProvider: () -> String,
    private val baseUrlProvider: () -> String,
) {
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /** Orders of [storeId]; with [since], only those changed after it. Throws on any failure. */
    suspend fun fetchOrders(storeId: String, since: Date?): AwsOrderListResponse =
        withContext(Dispatchers.IO) {
            val url = (baseUrlProvider().trimEnd('/') + "/orders").toHttpUrl().newBuilder()
                .addQueryParameter("store_id", storeId)
                .apply { since?.let { addQueryParameter("since", synchronized(IsoDateSerializer.iso8601) { IsoDateSerializer.iso8601.format(it) }) } }
                .build()
            val request = Request.Builder().url(url)
            keyCodeProvider()?.let { request.header("X-License-Key", it) }
            request.header("X-Device-Id", deviceIdProvider())
            client.newCall(request.build()).execute().use { res ->
                val body = res.body?.string().orEmpty()
                if (!res.isSuccessful) throw IllegalStateException("HTTP ${res.code}")
                OCPOSJson.decodeFromString(AwsOrderListResponse.serializer(), body)
            }
        }
}
