/*
 * Static forwards to Compose's row measure policy and modifier materializer, with no logic of
 * their own.
 */
package com.bellaria.osb.ui.settings;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.LayoutKt;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.foundation.layout.RowKt;

/** The layout members that Kotlin cannot name, for the Row that LicenseCardContent builds by hand. */
final class ComposeLayoutCalls {
    private ComposeLayoutCalls() {
    }

    static MeasurePolicy rowMeasurePolicy(Arrangement.Horizontal arrangement, Alignment.Vertical alignment, Composer composer) {
        // The trailing 0 is the changed-flags argument, with no flags set.
        return RowKt.rowMeasurePolicy(arrangement, alignment, composer, 0);
    }

    static Object modifierMaterializerOf(Modifier modifier) {
        // Returned as Object, leaving the caller to cast it to the materializer's function type.
        return LayoutKt.modifierMaterializerOf(modifier);
    }
}
