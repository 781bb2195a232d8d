/*
 * Drives the cloud order feed of OsbRepository end to end against a MockWebServer that plays the
 * licence validator, the orders endpoint and the socket. The repository starts with a saved
 * licence but no store. A licence check stores the store id, which leads to a full /orders
 * snapshot and then a socket whose order frames change, remove or add orders. A server-side close
 * makes the feed ask for a delta with since set to the last server_time. Stopping and starting the
 * source begins again from a full snapshot.
 */
package com.bellaria.osb.data.cloud

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.bellaria.osb.data.OCPOSOrderStatus
import com.bellaria.osb.data.repository.OsbRepository
import com.bellaria.osb.data.settings.SettingsStore
import com.bellaria.osb.license.LicenseInfo
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderFeedTest {
    private val server = MockWebServer()
    /**
     * Filled on the server's threads and drained by the test, so each opened socket and each
     * /orders request can be awaited with a timeout.
     */
    private val sockets = LinkedBlockingQueue<WebSocket>()
    private val orderRequests = LinkedBlockingQueue<RecordedRequest>()

    /**
     * Builds one order as the cloud sends it, with one Pizza item at 12.30 and one modifier. The
     * minute sets order_date, which in the checks below decides the position on the board, and a
     * provider adds provider_id.
     */
    private fun order(id: String, status: String, minute: Int, provider: String? = null) =
        """{"order_id":"$id","store_id":"store-1","order_number":"$id","order_status":"$status",""" +
            """"order_date":"2026-12-17T10:${"%02d".format(minute)}:00.000Z"""" +
            (provider?.let { ""","provider_id":"$it"""" } ?: "") +
            ""","items":[{"order_item_id":"$id-1","qty":2,"unit_price":"12.30","label":"Pizza","menu_category_id":"c1",""" +
            """"menu_category_label":"Mains","modifiers":[{"label":"Extra cheese","price_adjustment":"1.50"}]}]}"""

    /**
     * Wraps an order as a socket message with cmd order.
     */
    private fun frame(order: String) = """{"cmd":"order","order":$order}"""

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path.orEmpty()
                return when {
                    path.startsWith("/device/validate") ->
                        MockResponse().setBody("""{"valid":true,"storeId":"store-1","storeName":"Main St"}""")
                    path.startsWith("/orders") -> {
                        orderRequests.put(request)
                        // A request carrying since gets the delta, o3 now PICKEDUP. Any other
                        // request gets a snapshot of four orders, one of them already PICKEDUP.
                        val orders = if ("since=" in path) listOf(order("o3", "PICKEDUP", 3))
                        else listOf(order("o1", "RECEIVED", 2), order("o2", "PREPARING", 1, "ubereats"),
                            order("o3", "COMPLETED", 3), order("o4", "PICKEDUP", 0))
                        // The feed later sends server_time back as since.
                        MockResponse().setBody("""{"orders":[${orders.joinToString(",")}],"server_time":"2026-12-17T10:30:00.000Z"}""")
                    }
                    path.startsWith("/ws") -> MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                        override fun onOpen(webSocket: WebSocket, response: Response) { sockets.put(webSocket) }
                        // Answering the client's close lets the close handshake finish.
                        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }
                    })
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Polls every 50 ms and fails the test once 10 s have passed without the condition holding.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    @Test
    fun validLicenseStoresTheStoreAndTheFeedFollowsSnapshotSocketAndDelta() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Points the repository at the mock server before it is built: the base URL without a
        // trailing slash, and the socket URL with http turned into ws.
        context.getSharedPreferences("osb_connection", Context.MODE_PRIVATE).edit()
            .putString("ocpos.aws.baseURL", server.url("/").toString().trimEnd('/'))
            .putString("ocpos.osb.aws.wsURL", server.url("/ws").toString().replace("http", "ws"))
            .commit()
        val repo = OsbRepository(context, SettingsStore(context))
        repo.license.persist(LicenseInfo(keyCode = "KEY-1", tenantId = "t", dataSchema = "s", lastValidatedAtMillis = System.currentTimeMillis()))
        repo.start()
        val source = repo.cloudSource
        // With a licence saved but no store id, the source reports this status.
        await("no store yet") { source.connectionStatus.value == "No store assigned to this license" }

        // The validate answer carries storeId store-1, which the repository stores and then uses
        // for the feed.
        runBlocking { repo.license.checkLicense() }
        await("store id stored") { repo.connection.storeId.value == "store-1" }
        // The first /orders request is the snapshot; the licence key goes in a header and the
        // store id in the query.
        val snapshot = orderRequests.poll(10, TimeUnit.SECONDS)!!
        assertEquals("KEY-1", snapshot.getHeader("X-License-Key"))
        assertEquals("store-1", snapshot.requestUrl!!.queryParameter("store_id"))
        await("snapshot") { source.orders.value.size == 3 }
        // o4 is left out as PICKEDUP, and the rest come out by order_date: o2 at minute 1, o1 at
        // 2, o3 at 3.
        assertEquals(listOf("o2", "o1", "o3"), source.orders.value.map { it.orderId })
        val o2 = source.orders.value.first()
        // provider_id ubereats becomes a display name, and the item is grouped under its menu
        // category label with the modifier beneath it.
        assertEquals("Uber Eats", o2.deliveryProviderName)
        assertEquals("Mains", o2.items.single().title)
        assertEquals("Extra cheese", o2.items.single().items.single().modifierItems.single().label)

        await("connected") { source.isConnected.value }
        // Drains the queue and keeps the most recently opened socket.
        val socket = generateSequence { sockets.poll() }.last()
        // A status change keeps o1 on the board with its new status.
        socket.send(frame(order("o1", "COMPLETED", 2)))
        await("moved") { source.orders.value.any { it.orderId == "o1" && it.orderStatus == OCPOSOrderStatus.COMPLETED } }
        // PICKEDUP removes o2; o5, at minute 0, is new and sorts first.
        socket.send(frame(order("o2", "PICKEDUP", 1)))
        socket.send(frame(order("o5", "RECEIVED", 0)))
        await("removed and added") { source.orders.value.map { it.orderId } == listOf("o5", "o1", "o3") }

        // Closing from the server side makes the feed fetch a delta, which is the next /orders
        // request.
        socket.close(1001, "going away")
        val delta = orderRequests.poll(10, TimeUnit.SECONDS)!!
        assertEquals("2026-12-17T10:30:00.000Z", delta.requestUrl!!.queryParameter("since"))
        // The delta's PICKEDUP o3 leaves the board; o5 and o1, untouched by it, stay.
        await("delta applied") { source.orders.value.map { it.orderId } == listOf("o5", "o1") }

        // A restart pulls the whole snapshot again onto the cleared board.
        source.stop(); source.start()
        // After the restart the request has no since, so the feed takes a fresh snapshot.
        assertEquals(null, orderRequests.poll(10, TimeUnit.SECONDS)!!.requestUrl!!.queryParameter("since"))
        // The board holds the snapshot's three orders again, so o5, which the snapshot lacks, is
        // gone.
        await("snapshot after restart") { source.orders.value.map { it.orderId } == listOf("o2", "o1", "o3") }
        source.stop()
    }
}
