/*
 * Returns a new mutable Boolean state, set to the given initial value, on each call.
 */
package com.bellaria.osb.ui.license

import androidx.compose.runtime.mutableStateOf

class FlagStateFactory(private val initial: Boolean) : () -> Any {
    override fun invoke(): Any {
        return mutableStateOf(initial)
    }
}
