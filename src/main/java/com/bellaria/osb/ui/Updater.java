package com.bellaria.osb.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;

/**
 * The changed-flags update that restart blocks apply before re-invoking a composable, in reach
 * of the project's Kotlin and Java callers (the runtime's own is not public to Kotlin).
 */
public final class Updater {
    private Updater() {
    }

    public static int updateChangedFlags(int flags) {
        return RecomposeScopeImplKt.updateChangedFlags(flags);
    }
}
