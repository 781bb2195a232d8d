/*
 * Checks that SettingsStore keeps the device name, device id and appearance in SharedPreferences,
 * so each new instance built on the same context reads what an earlier one stored or derived.
 */
package com.bellaria.osb.data.settings

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.bellaria.osb.ui.theme.Appearance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun deviceNameIsDerivedOnceThenKept() {
        val prefs = context.getSharedPreferences("osb_settings", Context.MODE_PRIVATE)
        ShadowBuild.setManufacturer("Acme")
        ShadowBuild.setModel("X1")
        // With no stored name, the store derives one from manufacturer and model.
        prefs.edit().remove("deviceName").commit()
        assertEquals("Acme X1", SettingsStore(context).deviceName.value)
        ShadowBuild.setModel("Acme Tab 9")
        // The stored name wins over the changed model.
        assertEquals("Acme X1", SettingsStore(context).deviceName.value)
        prefs.edit().remove("deviceName").commit()
        // The model already starts with the manufacturer, so the re-derived name uses it alone
        // rather than repeating Acme.
        assertEquals("Acme Tab 9", SettingsStore(context).deviceName.value)
    }

    @Test
    fun deviceIdIsKeptAcrossStarts() {
        val id = SettingsStore(context).deviceId.value
        // The id carries the osb- prefix, and a second instance reads the same one back.
        assertTrue(id, id.startsWith("osb-"))
        assertEquals(id, SettingsStore(context).deviceId.value)
    }

    @Test
    fun appearanceIsPersistedAndReadBack() {
        // Before any setAppearance, the value is SYSTEM.
        assertEquals(Appearance.SYSTEM, SettingsStore(context).appearance.value)
        SettingsStore(context).setAppearance(Appearance.DARK)
        assertEquals(Appearance.DARK, SettingsStore(context).appearance.value)
    }
}
