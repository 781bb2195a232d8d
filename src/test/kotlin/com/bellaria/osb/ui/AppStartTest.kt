package com.bellaria.osb.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.bellaria.osb.MainActivity
import com.bellaria.osb.OCPOSApplication
import com.bellaria.osb.StubbedApp
import com.bellaria.osb.license.LicenseInfo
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StubbedApp::class, qualifiers = "w1280dp-h800dp-land")
class AppStartTest {
    companion object {
        private val server = MockWebServer()
        val sockets = LinkedBlockingQueue<WebSocket>()
        @Volatile var validate: MockResponse = MockResponse().setResponseCode(503)

        fun order(id: String, status: String, minute: Int) =
            """{"order_id":"$id","store_id":"store-1","order_number":"$id","order_status":"$status",""" +
                """"order_date":"2026-12-17T10:${"%02d".format(minute)}:00.000Z"}"""

        @BeforeClass @JvmStatic
        fun startServer() {
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val path = request.path.orEmpty()
                    return when {
                        path == "/device/pair" -> MockResponse().setBody(
                            """{"code":"ABC123","pair_token":"t","pair_url":"http://127.0.0.1/pair?code=ABC123","expires_in":600,"poll_interval":3}""")
                        path == "/device/pair/status" -> MockResponse().setBody("""{"status":"pending"}""")
                        path == "/device/validate" -> validate
                        path.startsWith("/orders") -> MockResponse().setBody("""{"orders":[${order("B-7", "PREPARING", 1)},""" +
                            """${order("A-1", "RECEIVED", 2)},${order("C-3", "COMPLETED", 3)},${order("D-9", "PICKEDUP", 0)}]}""")
                        path.startsWith("/ws") -> MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                            override fun onOpen(webSocket: WebSocket, response: Response) { sockets.put(webSocket) }
                        })
                        else -> MockResponse().setResponseCode(404)
                    }
                }
            }
            server.start()
            System.setProperty("osb.cloud", server.url("/").toString().trimEnd('/'))
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            System.clearProperty("osb.cloud")
            server.shutdown()
        }
    }

    private val app get() = ApplicationProvider.getApplicationContext<OCPOSApplication>()

    private fun saveLicense() = app.repository.license.persist(LicenseInfo(
        keyCode = "ABCD-EFGH-IJKL", tenantId = "t", dataSchema = "s", storeId = "store-1",
        lastValidatedAtMillis = System.currentTimeMillis() - 60_000,
    ))

    private lateinit var root: View

    private fun start() {
        // The factory keeps the first test's Application in a static; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        android.provider.Settings.Global.putFloat(app.contentResolver, android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        root = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
    }

    private fun composeRoot(v: View): ViewRootForTest? = v as? ViewRootForTest
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }

    private fun nodes(node: SemanticsNode = composeRoot(root)!!.semanticsOwner.unmergedRootSemanticsNode): List<SemanticsNode> =
        listOf(node) + node.children.flatMap { nodes(it) }

    private fun texts(under: SemanticsNode? = null) = nodes(under ?: composeRoot(root)!!.semanticsOwner.unmergedRootSemanticsNode)
        .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** Runs the main looper (and its clock) until [condition] holds. */
    private fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("timed out: $what; on screen: ${texts()}", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun await(text: String) = until(text) { text in texts() }

    private fun section(status: String) = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == status }
        ?.let { texts(it) }.orEmpty().filter { it.contains("-") }

    @Test
    fun withNothingSavedTheGateShowsThePairingCodeAndQr() {
        start()
        await("ABC 123")
        assertTrue("Activate This Display" in texts())
        assertTrue("Scan with your phone, sign in, and approve." in texts())
    }

    @Test
    fun aRefusedLicenceKeepsTheGate() {
        saveLicense()
        validate = MockResponse().setBody("""{"valid":false,"code":"REVOKED"}""")
        start()
        await("ABC 123")
        assertEquals(LicenseState.Locked("This license has been revoked. Please contact your administrator"), app.repository.license.state.value)
    }

    @Test
    fun withASavedLicenceAndNoLicenceServerTheBoardFollowsItsOrders() {
        saveLicense()
        validate = MockResponse().setResponseCode(503).setHeadersDelay(4, TimeUnit.SECONDS)
        start()
        assertTrue(texts().toString(), "Order Status Board" in texts())
        await("B-7")
        assertTrue("READY TO PICKUP" in texts())
        assertEquals(listOf("A-1"), section("RECEIVED"))
        assertEquals(listOf("B-7"), section("PREPARING"))
        assertEquals(listOf("C-3"), section("COMPLETED"))

        val socket = sockets.poll(15, TimeUnit.SECONDS)!!
        socket.send("""{"cmd":"order","order":${order("B-7", "COMPLETED", 1)}}""")
        socket.send("""{"cmd":"order","order":${order("C-3", "PICKEDUP", 3)}}""")
        until("B-7 ready, C-3 gone") { section("COMPLETED") == listOf("B-7") }
        assertEquals(emptyList<String>(), section("PREPARING"))
    }
}
