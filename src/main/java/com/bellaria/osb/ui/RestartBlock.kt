/*
 * Re-runs one of three composables with stored arguments when invoked with a composer, so a
 * composable can be called again on recomposition. The class ID picks the target: 0 calls
 * OrderStatusSection, 1 calls DeviceSettingsPane, and any other value calls ActivationForm. The
 * file-level suppression lets it use Compose runtime internals.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package com.bellaria.osb.ui

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import com.bellaria.osb.data.OCPOSOrderStatus
import com.bellaria.osb.ui.settings.ActivationForm
import com.bellaria.osb.ui.settings.DeviceSettingsPane
import java.io.Serializable

/** Recomposition callback that re-invokes one of three composables, chosen by [classId]. */
class RestartBlock(
    private val first: Any?,
    private val second: Serializable,
    private val third: Any?,
    changed: Int,
    private val classId: Int,
) : (Any, Any) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any, p2: Any) {
        p2 as Int
        when (classId) {
            // The stored values must match the types of the composable picked by the class ID; a
            // mismatch throws ClassCastException here.
            0 -> OrderStatusSection(
                first as OCPOSOrderStatus,
                second as ArrayList<*>,
                third as Modifier,
                p1 as ComposerImpl,
                updateChangedFlags(7),
            )
            // Here both the first and second values must be Strings.
            1 -> DeviceSettingsPane(
                first as String,
                second as String,
                third as (String) -> Unit,
                p1 as ComposerImpl,
                updateChangedFlags(1),
            )
            else -> ActivationForm(
                first as String,
                second as String,
                third as (String, String, Any) -> Unit,
                p1 as ComposerImpl,
                updateChangedFlags(1),
            )
        }
    }
}
