package com.bellaria.osb

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test (the default run leaves it out): `bash tools/try.sh` runs it against the stubs/
 * server. It starts MainActivity as a user does, prints the text of each screen it reaches and
 * writes each as target/try/N-name.png; from the board it opens each section of Settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StubbedApp::class, qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTry {
    private val screen = AppScreen()
    private var shots = 0

    private fun show(name: String) {
        println("== $name: ${screen.texts()}")
        val file = File("target/try/${++shots}-$name.png")
        runCatching { screen.png(file) }
            .onSuccess { println("   wrote $file") }
            .onFailure { println("   no PNG here (Robolectric's native graphics did not load): $it") }
    }

    @Test
    fun run() {
        // Activated earlier: the launch screen shows while the licence is checked.
        screen.saveLicense()
        screen.start()
        show("launch")
        screen.until("the gate or the board") { screen.texts().any { it == "ORDER STATUS" || it.matches(Regex("[A-Z]{3} \\d{3}")) } }
        if ("ORDER STATUS" !in screen.texts()) return show("gate")
        show("board")
        screen.click("Settings")
        for (section in listOf("License", "Device", "Store & Cloud", "Appearance", "About")) {
            screen.click(section)
            show("settings-" + section.lowercase().replace(" & ", "-"))
        }
    }
}
