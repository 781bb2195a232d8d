package com.bellaria.osb.data.cloud

import android.util.Log
import com.bellaria.osb.data.OCPOSOrder
import com.bellaria.osb.data.OCPOSOrderStatus
import com.bellaria.osb.data.settings.SettingsStore
import com.bellaria.osb.license.OsbLicenseManager
import java.util.Date
import kotlin.math.pow
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.TimeUnit

/**
 * Single source of truth for the orders shown on the board.
 *
 * Bootstraps from a REST snapshot, then follows live updates over a WebSocket
 * authenticated with X-License-Key + X-Device-Id. Every reconnect pulls a delta
 * first so nothing is missed.
 *
 * The board shows only RECEIVED, PREPARING and COMPLETED orders; anything else
 * is removed from the list. Sorted oldest-first by createdOn.
 */
class CloudOrderSource(
    private val license: OsbLicenseManager,
    val settings: SettingsStore,
    val connection: ConnectionSettingsStore,
) {
    /**
     * One thread of Default, so coroutines launched here never interleave and the
     * read-modify-write in upsert does not race between socket messages.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1))
    /** Base URL comes from the saved preference, falling back to the default gateway. */
    private val api = OsbCloudApi(
        keyCodeProvider = { license.savedLicense?.keyCode },
        deviceIdProvider = { settings.deviceId.value },
        baseUrlProvider = {
            connection.prefs.getString("ocpos.aws.baseURL", null)
                ?.takeIf { it.isNotBlank() }
                ?: "https://cloud-gateway.example"
        },
    )

    private val _orders = MutableStateFlow<List<OCPOSOrder>>(emptyList())
    val orders: StateFlow<List<OCPOSOrder>> = _orders.asStateFlow()
    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()
    private val _connectionStatus = MutableStateFlow("Idle")
    val connectionStatus: StateFlow<String> = _connectionStatus.asStateFlow()

    private var webSocket: WebSocket? = null
    private val wsClient = OkHttpClient.Builder()
        .pingInterval(270, TimeUnit.SECONDS)
        .connectTimeout(15, TimeUnit.SECONDS)
        .build()
    private var reconnectJob: Job? = null
    private var snapshotRetryJob: Job? = null
    private var keepAliveJob: Job? = null
    private var retry = 0
    private var lastSince: Date? = null
    private var shouldRun = false

    val storeId: String get() = connection.storeId.value

    fun start() {
        shouldRun = true
        scope.launch { bootstrap() }
    }

    suspend fun bootstrap() {
        if (!shouldRun) return
        if (storeId.isEmpty()) { fail("No store assigned to this license"); return }
        if (connection.webSocketUrl.value.isBlank()) { fail("WebSocket URL not set"); return }
        if (license.savedLicense?.keyCode == null) { fail("License not activated"); return }
        // Pull the snapshot before opening the socket so the board populates
        // even when the WebSocket handshake is slow.
        pullSnapshot()
        connect()
        // A failed initial snapshot is retried with 2^n backoff (capped at 30s,
        // up to 5 attempts) until one lands.
        if (shouldRun && lastSince == null) {
            // Cancels any earlier retry loop so a second bootstrap does not run two of them.
            snapshotRetryJob?.cancel()
            snapshotRetryJob = scope.launch {
                var attempt = 1
                while (shouldRun && lastSince == null) {
                    // Delays for attempts 1–5 are 2, 4, 8, 16 and 30 s (2^5 = 32 is capped at 30).
                    delay((2.0.pow(attempt).coerceAtMost(30.0) * 1_000).toLong())
                    if (!shouldRun || lastSince != null) break
                    Log.i("CloudOrderSource", "retrying initial snapshot (attempt $attempt)")
                    pullSnapshot()
                    attempt++
                    if (attempt >= 6) break
                }
            }
        }
    }

    private fun fail(reason: String) {
        Log.w("CloudOrderSource", "bootstrap aborted: $reason")
        // Only reports the reason. Nothing retries until start() or bootstrap() is called again.
        _connectionStatus.value = reason
    }

    private fun connect() {
        if (!shouldRun) return
        val raw = connection.webSocketUrl.value
        // Appends storeId with "&" when the URL already has a query, otherwise with "?".
        val url = if (raw.isBlank()) null
            else raw + (if (raw.contains("?")) "&" else "?") + "storeId=${storeId}"
        url ?: return
        // Called from inside the reconnect job, so the handle is dropped here rather than
        // cancelled.
        reconnectJob = null

        // The license key header is only attached when the license has one.
        val request = Request.Builder().url(url)
        license.savedLicense?.keyCode?.let { request.header("X-License-Key", it) }
        request.header("X-Device-Id", settings.deviceId.value)
        request.header("X-App-Version", "1.0.7")
        _connectionStatus.value = "Connecting…"
        // A socket of an earlier start is closed; its close schedules no reconnect (reconnectIfCurrent).
        webSocket?.close(1000, null)
        val ws = wsClient.newWebSocket(
            request.build(),
            object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    scope.launch {
                        _isConnected.value = true
                        _connectionStatus.value = "Connected"
                        retry = 0
                        // Cancelling first keeps a single ping loop per open socket.
                        keepAliveJob?.cancel()
                        keepAliveJob = scope.launch { keepAlive() }
                    }
                }
                override fun onMessage(webSocket: WebSocket, text: String) {
                    // Frames that do not parse into an order, including any ping replies, are
                    // dropped.
                    val o = AwsOrderMapper.fromAnnouncementJson(text.toByteArray(),
                        "websocket", settings.deviceId.value) ?: return
                    scope.launch { upsert(AwsOrderMapper.toOcposOrder(o)) }
                }
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    _isConnected.value = false
                    // Show the handshake failure reason in the connection status.
                    val why = buildString {
                        append("WebSocket error: ").append(t.message ?: "connect failed")
                        if (response != null) append(" (HTTP ").append(response.code).append(')')
                    }
                    _connectionStatus.value = why
                    Log.w("CloudOrderSource",
                        "websocket failure url=$url code=${response?.code} msg=${t.message}")
                    reconnectIfCurrent(webSocket)
                }
                // Answering the server's close completes the handshake, so onClosed follows.
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    webSocket.close(1000, null)
                }
                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    _isConnected.value = false; _connectionStatus.value = "Disconnected"
                    // After stop(), shouldRun is false, so no reconnect is scheduled for the close
                    // it triggers.
                    reconnectIfCurrent(webSocket)
                }
            },
        )
        webSocket = ws
    }

    private suspend fun pullSnapshot() {
        val initial = lastSince == null
        try {
            val res = api.fetchOrders(storeId, since = lastSince)
            // The first pull replaces the whole list. Later pulls merge through upsert, so orders
            // missing from a delta stay on the board.
            if (initial) {
                _orders.value = res.orders.map { AwsOrderMapper.toOcposOrder(it) }
                    .filter { isDisplayable(it.orderStatus) }
                    .sortedWith(compareBy { it.createdOn })
                Log.i("CloudOrderSource", "snapshot store=$storeId: ${res.orders.size} received, " +
                    "${_orders.value.size} on board")
            } else {
                res.orders.forEach { upsert(AwsOrderMapper.toOcposOrder(it)) }
                Log.i("CloudOrderSource", "delta store=$storeId: ${res.orders.size} changes")
            }
            // Set only on success, so a failed pull is repeated in the same mode. The server clock
            // is preferred, and the device clock is used only when the response has none.
            lastSince = res.serverTime ?: Date()
        } catch (e: Exception) {
            Log.w("CloudOrderSource", "${if (initial) "snapshot" else "delta"} failed", e)
            _connectionStatus.value = "Snapshot error: ${e.message}"
        }
    }

    /** Reconnects on the scope's one thread, and only for the socket that connect last stored. */
    private fun reconnectIfCurrent(ws: WebSocket) {
        scope.launch { if (ws === webSocket) scheduleReconnect() }
    }

    private fun scheduleReconnect() {
        // Stop the ping loop of the socket that is being replaced.
        keepAliveJob?.cancel()
        keepAliveJob = null
        if (!shouldRun) return
        reconnectJob?.cancel()
        // Exponential backoff 2^n with 50–150% jitter, capped at 30s.
        val base = (2.0.pow(++retry)).coerceAtMost(30.0)
        val jitter = Random.nextDouble(0.5, 1.5)
        val delayMs = (jitter * base * 1_000).toLong()
        reconnectJob = scope.launch {
            delay(delayMs)
            if (!shouldRun) return@launch
            // The pull comes before connect so that changes made while the socket was down are
            // fetched. If no snapshot has landed yet, this pull is the full snapshot.
            pullSnapshot(); connect()
        }
    }

    /** Application-level ping every 270 s while the socket accepts messages. */
    private suspend fun keepAlive() {
        delay(270_000)
        while (shouldRun) {
            // This reads the current field, so it pings whichever socket connect last stored.
            val ws = webSocket ?: return
            // send returns false once the socket is closing or closed, which ends the loop. The
            // next onOpen starts a new one.
            if (!ws.send("{\"cmd\":\"ping\"}")) return
            delay(270_000)
        }
    }

    fun stop() {
        shouldRun = false
        keepAliveJob?.cancel(); keepAliveJob = null
        reconnectJob?.cancel(); reconnectJob = null
        snapshotRetryJob?.cancel(); snapshotRetryJob = null
        // The next start pulls a full snapshot onto the cleared board, not a delta.
        lastSince = null
        webSocket?.close(1000, "stop"); webSocket = null
        _isConnected.value = false; _connectionStatus.value = "Stopped"
        // Queued on the single-threaded scope, so it runs after work already launched there.
        scope.launch { _orders.value = emptyList() } // clear the board
    }

    private fun upsert(order: OCPOSOrder) {
        if (!isDisplayable(order.orderStatus)) {
            // A status outside the board set removes the order by orderId. If it was not listed,
            // nothing changes.
            _orders.value = _orders.value.filterNot { x -> x.orderId == order.orderId }
            return
        }
        val cur = _orders.value
        val i = cur.indexOfFirst { it.orderId == order.orderId }
        val next = if (i >= 0) cur.toMutableList().also { it[i] = order }
            else cur + order
        // Replacing in place and then sorting keeps ties on createdOn in their existing order,
        // because sortedWith is stable.
        _orders.value = next.sortedWith(compareBy { o -> o.createdOn })
    }

    companion object {
        /** Statuses that are shown on the board. */
        @JvmStatic
        fun isDisplayable(status: OCPOSOrderStatus): Boolean =
            status == OCPOSOrderStatus.RECEIVED ||
            status == OCPOSOrderStatus.PREPARING ||
            status == OCPOSOrderStatus.COMPLETED
    }
}
