package com.bellaria.osb.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.bellaria.osb.data.OCPOSOrder
import com.bellaria.osb.ui.settings.KeyValueRow

/**
 * Scoped content: kind 0 shows the order card inside an animated visibility
 * scope, any other kind shows the status row inside a column scope.
 */
internal class OSBScreenItem(
    private val kind: Int,
    private val value: Any,
) : @Composable (Any) -> Unit {
    @Composable
    override fun invoke(scope: Any) {
        when (kind) {
            0 -> OrderNameCard(value as OCPOSOrder)
            else ->
                KeyValueRow(
                    "Status",
                    (value as State<*>).value as String,
                )
        }
    }

    /** The generic entry that the Compose runtime calls (see ComposableBridge). */
    fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? = ComposableBridge.invoke(this, scope, composer, changed)
}
