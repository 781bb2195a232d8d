package com.bellaria.osb.ui.settings

import com.bellaria.osb.AppScreen
import com.bellaria.osb.StubbedApp
import com.bellaria.osb.data.settings.SettingsStore
import com.bellaria.osb.license.LicenseState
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
        @Volatile var validate: MockResponse = MockResponse().setResponseCode(503)

        @BeforeClass @JvmStatic
        fun startServer() {
            // No licence server (503: the board runs in its grace period), no orders.
            AppScreen.serve(server, object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) =
                    if (request.path == "/device/validate") validate else MockResponse().setResponseCode(503)
            })
        }

        @AfterClass @JvmStatic
        fun stopServer() = AppScreen.stop(server)
    }

    private val screen = AppScreen()

    /**
     * One start of the app for all of Settings: a second start in the same JVM after Settings
     * was open does not get its frames under Robolectric.
     */
    @Test
    fun settingsFromTheBoardsHeader() {
        validate = MockResponse().setBody("""{"valid":true,"storeId":"store-1","storeName":"Main St","features":{"osb":"true"}}""")
        screen.saveLicense()
        screen.start()
        screen.await("ORDER STATUS")
        screen.click("Settings")

        // The licence card of an active licence.
        screen.await("••••-••••-IJKL")
        assertTrue("Main St" in screen.texts())

        // The device name is saved trimmed; a blank one is refused.
        screen.click("Device")
        screen.type("Name", "  Pickup Counter  ")
        screen.click("Save Device Name")
        assertEquals("Pickup Counter", screen.app.settings.deviceName.value)
        screen.type("Name", " ")
        screen.click("Save Device Name")
        screen.await("Device Name is required.")
        assertEquals("Pickup Counter", screen.app.settings.deviceName.value)

        // Dark is persisted and shown selected.
        screen.click("Appearance")
        screen.click("Dark")
        assertEquals(Appearance.DARK, SettingsStore(screen.app).appearance.value)
        val selected = screen.nodes().filter { "Selected" in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        assertTrue(screen.texts(selected.single().parent!!.parent).contains("Dark"))

        // Close returns to the board.
        screen.click("Close")
        screen.until("back on the board") { "Store & Cloud" !in screen.texts() }
        assertTrue("ORDER STATUS" in screen.texts())

        // Deactivate asks first, then removes the licence and the store.
        screen.click("Settings")
        screen.await("Deactivate This Device")
        screen.click("Deactivate This Device")
        screen.await("Deactivate This Device?")
        screen.click("Deactivate")
        screen.until("deactivated") { screen.app.repository.license.state.value == LicenseState.NotActivated }
        assertEquals(null, screen.app.repository.license.savedLicense)
        assertEquals("", screen.app.repository.connection.storeId.value)
    }
}
