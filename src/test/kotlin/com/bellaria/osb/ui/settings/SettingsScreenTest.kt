package com.bellaria.osb.ui.settings

import com.bellaria.osb.AppScreen
import com.bellaria.osb.StubbedApp
import com.bellaria.osb.data.settings.SettingsStore
import com.bellaria.osb.ui.theme.Appearance
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StubbedApp::class, qualifiers = "w1280dp-h800dp-land")
class SettingsScreenTest {
    companion object {
        private val server = MockWebServer()

        @BeforeClass @JvmStatic
        fun startServer() {
            // No licence server (503: the board runs in its grace period), no orders.
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(503)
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

    private val screen = AppScreen()

    private fun openSettings() {
        screen.saveLicense()
        screen.start()
        screen.await("ORDER STATUS")
        screen.click("Settings")
        screen.await("Store & Cloud")
    }

    @Test
    fun theHeaderOpensSettingsWhereTheDeviceNameIsSavedTrimmedAndCloseReturns() {
        openSettings()
        screen.click("Device")
        screen.type("Name", "  Pickup Counter  ")
        screen.click("Save Device Name")
        assertEquals("Pickup Counter", screen.app.settings.deviceName.value)
        screen.type("Name", " ")
        screen.click("Save Device Name")
        screen.await("Device Name is required.")
        assertEquals("Pickup Counter", screen.app.settings.deviceName.value)

        screen.click("Close")
        screen.until("back on the board") { "Store & Cloud" !in screen.texts() }
        assertTrue("ORDER STATUS" in screen.texts())
    }

    @Test
    fun darkIsPersistedAndShownSelected() {
        openSettings()
        screen.click("Appearance")
        screen.click("Dark")
        assertEquals(Appearance.DARK, SettingsStore(screen.app).appearance.value)
        val selected = screen.nodes().filter { "Selected" in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        assertEquals(1, selected.size)
        assertTrue(screen.texts(selected.single().parent!!.parent).contains("Dark"))
    }
}
