/*
 * Composes BrandSurface with BrandNavy and LaunchTitle inside a restart group, so Compose can
 * rerun just this function instead of its caller.
 */
package com.bellaria.osb.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.graphics.ColorKt;

/** Full-screen navy surface shown at launch. */
public abstract class LaunchScreenKt {
    public static final long BrandNavy = ColorKt.Color(4280036429L);

    public static final void LaunchScreen(int changed, Composer composerImpl) {
        composerImpl.startRestartGroup(1535915492);
        if (changed == 0 && composerImpl.getSkipping()) {
            composerImpl.skipToGroupEnd();
        } else {
            OSBScreenKt.BrandSurface(BrandNavy, OSBScreenKt.LaunchTitle, composerImpl, 0);
        }
        ScopeUpdateScope endRestartGroup = composerImpl.endRestartGroup();
        if (endRestartGroup != null) {
            // Gives the runtime the callback it runs to recompose only this group, when the
            // runtime asks for one.
            endRestartGroup.updateScope(new OSBScreenPart(2));
        }
    }
}
