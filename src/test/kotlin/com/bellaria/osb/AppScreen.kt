package com.bellaria.osb

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.bellaria.osb.license.LicenseInfo
import java.io.File
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockWebServer
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/** Starts MainActivity as a user does and reads its screen: texts, sections, PNGs. */
class AppScreen {
    companion object {
        /** Starts [server] with [dispatcher] and points the app (StubbedApp) at it. */
        fun serve(server: MockWebServer, dispatcher: Dispatcher) {
            server.dispatcher = dispatcher
            server.start()
            System.setProperty("osb.cloud", server.url("/").toString().trimEnd('/'))
        }

        fun stop(server: MockWebServer) {
            System.clearProperty("osb.cloud")
            server.shutdown()
        }
    }

    val app: OCPOSApplication get() = ApplicationProvider.getApplicationContext()
    lateinit var root: View

    /** A licence activated earlier, for the store the stub serves. */
    fun saveLicense() = app.repository.license.persist(LicenseInfo(
        keyCode = "ABCD-EFGH-IJKL", tenantId = "t", dataSchema = "s", storeId = "store-1",
        lastValidatedAtMillis = System.currentTimeMillis() - 60_000,
    ))

    fun start(): AppScreen {
        // The factory keeps the first test's Application in a static; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // Spinners animate forever; without animations the looper can go idle.
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        root = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        return this
    }

    private fun composeRoot(v: View): ViewRootForTest? = v as? ViewRootForTest
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }

    /** The window's root node, then an open dialog's. */
    private fun roots() = listOfNotNull(root, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)
        .mapNotNull { composeRoot(it)?.semanticsOwner?.unmergedRootSemanticsNode }

    fun nodes(under: SemanticsNode? = null): List<SemanticsNode> =
        under?.let { listOf(it) + it.children.flatMap { c -> nodes(c) } } ?: roots().flatMap { nodes(it) }

    fun texts(under: SemanticsNode? = null) = nodes(under)
        .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** The order numbers in the board's column for [status]. */
    fun section(status: String) = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == status }
        ?.let { texts(it) }.orEmpty().filter { it.contains("-") }

    /** Runs the main looper (and its clock) until [condition] holds. */
    fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("timed out: $what; on screen: ${texts()}", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    fun await(text: String) = until(text) { text in texts() }

    /** Clicks the control that shows [label] as its text or its content description. */
    fun click(label: String) {
        var node: SemanticsNode? = nodes().first {
            it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { t -> t.text == label } ||
                it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(label)
        }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Replaces the text of the field labelled [label]. */
    fun type(label: String, text: String) {
        var node: SemanticsNode? = nodes().first { it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { t -> t.text == label } }
        while (node != null && node.config.getOrNull(SemanticsActions.SetText) == null) node = node.parent
        node!!.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Draws the window into [file] as a PNG. */
    fun png(file: File) {
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
