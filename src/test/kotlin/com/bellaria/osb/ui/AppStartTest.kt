/*
 * Starts the app through AppScreen against one MockWebServer shared by the class and checks what
 * the first screen shows. The dispatcher answers pairing with a fixed code whose status stays
 * pending, activation with 404 INVALID_KEY, and orders with a fixed snapshot. The licence check
 * gets whatever validate holds, which a test sets before starting the app. Without a saved licence
 * the gate shows the pairing code, and a refused licence keeps the gate. A slow, failing validator
 * still lets the board show the snapshot and follow socket frames.
 */
package com.bellaria.osb.ui

import com.bellaria.osb.AppScreen
import com.bellaria.osb.StubbedApp
import com.bellaria.osb.license.LicenseState
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StubbedApp::class, qualifiers = "w1280dp-h800dp-land")
class AppStartTest {
    companion object {
        private val server = MockWebServer()
        /**
         * Filled on the server's thread as each socket opens, so a test can wait for the app's
         * connection.
         */
        val sockets = LinkedBlockingQueue<WebSocket>()
        /**
         * Volatile because the test thread sets it while the dispatcher's thread reads it; it
         * stays 503 unless a test sets otherwise.
         */
        @Volatile var validate: MockResponse = MockResponse().setResponseCode(503)

        /**
         * An order with no items; the minute sets its order_date.
         */
        fun order(id: String, status: String, minute: Int) =
            """{"order_id":"$id","store_id":"store-1","order_number":"$id","order_status":"$status",""" +
                """"order_date":"2026-12-17T10:${"%02d".format(minute)}:00.000Z"}"""

        @BeforeClass @JvmStatic
        fun startServer() {
            AppScreen.serve(server, object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val path = request.path.orEmpty()
                    return when {
                        // The gate shows the code ABC123 as ABC 123.
                        path == "/device/pair" -> MockResponse().setBody(
                            """{"code":"ABC123","pair_token":"t","pair_url":"http://127.0.0.1/pair?code=ABC123","expires_in":600,"poll_interval":3}""")
                        // Status polls stay pending, so pairing never takes the app past the gate.
                        path == "/device/pair/status" -> MockResponse().setBody("""{"status":"pending"}""")
                        path == "/device/validate" -> validate
                        path == "/device/activate" -> MockResponse().setResponseCode(404).setBody("""{"code":"INVALID_KEY"}""")
                        // D-9 is already PICKEDUP and never shows on the board.
                        path.startsWith("/orders") -> MockResponse().setBody("""{"orders":[${order("B-7", "PREPARING", 1)},""" +
                            """${order("A-1", "RECEIVED", 2)},${order("C-3", "COMPLETED", 3)},${order("D-9", "PICKEDUP", 0)}]}""")
                        path.startsWith("/ws") -> MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                            override fun onOpen(webSocket: WebSocket, response: Response) { sockets.put(webSocket) }
                        })
                        else -> MockResponse().setResponseCode(404)
                    }
                }
            })
        }

        @AfterClass @JvmStatic
        fun stopServer() = AppScreen.stop(server)
    }

    private val screen = AppScreen()

    @Test
    fun withNothingSavedTheGateShowsThePairingCodeAndQr() {
        screen.start()
        screen.await("ABC 123")
        assertTrue("Activate This Display" in screen.texts())
        assertTrue("Scan with your phone, sign in, and approve." in screen.texts())
    }

    @Test
    fun aRefusedLicenceKeepsTheGate() {
        screen.saveLicense()
        validate = MockResponse().setBody("""{"valid":false,"code":"REVOKED"}""")
        screen.start()
        screen.await("ABC 123")
        val locked = LicenseState.Locked("This license has been revoked. Please contact your administrator")
        assertEquals(locked, screen.app.repository.license.state.value)
        screen.await(locked.reason)
        // Counting requests separates the retry's new check from the earlier ones.
        val asked = server.requestCount
        screen.click("Retry")
        // Waits for a request after the click and for Retry to be back on screen.
        screen.until("checked again") { server.requestCount > asked && "Retry" in screen.texts() }
        assertEquals(locked, screen.app.repository.license.state.value)
    }

    @Test
    fun aRefusedKeyShowsTheLicenceError() {
        screen.start()
        screen.await("ABC 123")
        // The key field is found by its placeholder. The activate answer is 404, which reads as an
        // invalid key.
        screen.type("XXXX-XXXX-XXXX-XXXX", "abcd2345efgh")
        screen.click("Activate")
        screen.await("Invalid license key")
        // A failed activation leaves the state unchanged.
        assertEquals(LicenseState.NotActivated, screen.app.repository.license.state.value)
    }

    @Test
    fun withASavedLicenceAndNoLicenceServerTheBoardFollowsItsOrders() {
        screen.saveLicense()
        // The validator answers 503 only after 4 s, so the board must appear from the saved
        // licence alone, before any check has finished.
        validate = MockResponse().setResponseCode(503).setHeadersDelay(4, TimeUnit.SECONDS)
        screen.start()
        assertTrue(screen.texts().toString(), "Order Status Board" in screen.texts())
        screen.await("B-7")
        // The COMPLETED section is labelled READY TO PICKUP.
        assertTrue("READY TO PICKUP" in screen.texts())
        // Each order lands in the section for its status.
        assertEquals(listOf("A-1"), screen.section("RECEIVED"))
        assertEquals(listOf("B-7"), screen.section("PREPARING"))
        assertEquals(listOf("C-3"), screen.section("COMPLETED"))

        // Waits up to 15 s for the app's socket.
        val socket = sockets.poll(15, TimeUnit.SECONDS)!!
        socket.send("""{"cmd":"order","order":${order("B-7", "COMPLETED", 1)}}""")
        socket.send("""{"cmd":"order","order":${order("C-3", "PICKEDUP", 3)}}""")
        // B-7 moves from PREPARING to COMPLETED, while C-3, now PICKEDUP, leaves the board.
        screen.until("B-7 ready, C-3 gone") { screen.section("COMPLETED") == listOf("B-7") }
        assertEquals(emptyList<String>(), screen.section("PREPARING"))
    }
}
