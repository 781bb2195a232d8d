/*
 * Robolectric tests drive the app's update flow against a MockWebServer whose dispatcher returns
 * whatever manifest response the companion currently holds, a fixed APK body, a 503 for device
 * validation and 404 for anything else. The server, APK bytes and manifest live in the companion
 * and are shared by every test. Each test resets the global AppUpdater state to Idle and sets the
 * manifest before anything triggers a check. Two tests call check and download directly; the third
 * drives the About screen's update card through AppScreen clicks and text waits.
 */
package com.bellaria.osb.update

import android.content.Intent
import com.bellaria.osb.AppScreen
import com.bellaria.osb.StubbedApp
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = StubbedApp::class, qualifiers = "w1280dp-h800dp-land")
class AppUpdateTest {
    companion object {
        private val server = MockWebServer()
        /**
         * 300,000 bytes cycling through 0..250 (index 251 wraps back to 0), so assertArrayEquals
         * can catch any truncated, reordered or shifted download.
         */
        val apk = ByteArray(300_000) { (it % 251).toByte() }
        /**
         * Volatile because tests write this while the dispatcher reads it on the server's own
         * thread.
         */
        @Volatile var manifest: MockResponse = MockResponse()

        @BeforeClass @JvmStatic
        fun startServer() {
            AppScreen.serve(server, object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                    "/update/manifest.json" -> manifest
                    "/update/osb-1.0.8.apk" -> MockResponse().setBody(Buffer().write(apk))
                    "/device/validate" -> MockResponse().setResponseCode(503)
                    else -> MockResponse().setResponseCode(404)
                }
            })
        }

        @AfterClass @JvmStatic
        fun stopServer() = AppScreen.stop(server)

        fun offer(version: String) {
            // Only the name "osb-1.0.8.apk" has a body in the dispatcher, so offering any other
            // version and then downloading gets a 404.
            manifest = MockResponse().setBody("""{"versionName":"$version","notes":"Faster board","apkUrl":"osb-$version.apk"}""")
        }
    }

    private val screen = AppScreen()

    /**
     * AppUpdater keeps its state between tests, so without this reset one test's ReadyToInstall or
     * Available would leak into the next.
     */
    @Before
    fun reset() = AppUpdater.setState(AppUpdater.State.Idle)

    @Test
    fun checkComparesTheManifestWithTheInstalledVersion() = runBlocking {
        // 1.0.7 must count as not newer than the installed build while 1.0.8 counts as newer, so
        // the same check yields UpToDate and then Available.
        offer("1.0.7")
        AppUpdater.check()
        assertEquals(AppUpdater.State.UpToDate, AppUpdater.state)
        offer("1.0.8")
        AppUpdater.check()
        assertEquals("Faster board", (AppUpdater.state as AppUpdater.State.Available).manifest.notes)
    }

    @Test
    fun downloadWritesTheApkIntoTheAppsFiles() = runBlocking {
        offer("1.0.8")
        AppUpdater.check()
        AppUpdater.download()
        val file = (AppUpdater.state as AppUpdater.State.ReadyToInstall).file
        assertEquals(File(screen.app.filesDir, "updates/osb-1.0.8.apk"), file)
        assertArrayEquals(apk, file.readBytes())
    }

    /** One start of the app (a composition that reads AppUpdater must not outlive its test). */
    @Test
    fun theCardChecksRetriesDownloadsAndInstallsThroughTheInstaller() {
        // A 500 first makes Check fail, so the Retry button gets exercised once the manifest is
        // valid.
        manifest = MockResponse().setResponseCode(500)
        screen.saveLicense()
        screen.start()
        screen.await("ORDER STATUS")
        screen.click("Settings")
        screen.await("About")
        screen.click("About")
        screen.await("SOFTWARE UPDATE")
        screen.click("Check")
        screen.await("Update check failed (HTTP 500)")
        offer("1.0.8")
        screen.click("Retry")
        screen.await("Version 1.0.8 is available.\nFaster board")
        screen.click("Download")
        screen.await("Install")

        val packages = shadowOf(screen.app.packageManager)
        // With installs from unknown sources disallowed, Install must show the permission dialog
        // instead of starting an activity.
        packages.setCanRequestPackageInstalls(false)
        screen.click("Install")
        screen.await("Allow installing updates")
        assertTrue("Allow Installs" in screen.texts())
        screen.click("Cancel")

        packages.setCanRequestPackageInstalls(true)
        screen.click("Install")
        // Once installs are allowed, Install starts a view intent for the APK through the file
        // provider's content URI under the updates path.
        val intent = shadowOf(screen.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content://com.bellaria.osb.fileprovider/updates/osb-1.0.8.apk", intent.data.toString())
    }
}
