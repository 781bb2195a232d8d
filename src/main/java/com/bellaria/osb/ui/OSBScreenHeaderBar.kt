package com.bellaria.osb.ui

import androidx.compose.runtime.Composable

/**
 * Forwards the visibility and click handler to HeaderBar unchanged.
 */
internal class OSBScreenHeaderBar(
    private val visible: Boolean,
    private val onClick: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        HeaderBar(visible = visible, onClick = onClick)
    }

    /** The generic entry that the Compose runtime calls (see ComposableBridge). */
    fun invoke(composer: Any?, changed: Any?): Any? = ComposableBridge.invoke(this, composer, changed)
}
