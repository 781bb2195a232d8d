/*
 * Re-invokes a composable when its scope is recomposed. invoke takes the composer from its first
 * argument and calls either AndroidOSBTheme or ScaledForPanelResolution with the stored content
 * and fresh changed flags.
 */
package com.bellaria.osb.ui.theme;

import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambdaImpl;

import com.bellaria.osb.ui.OSBScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Recomposition block: classId 0 restarts AndroidOSBTheme, any other classId
 * restarts ScaledForPanelResolution.
 */
public final class ThemeContent implements Function2 {
    public final int classId;
    /**
     * Passed unchanged to whichever composable is restarted.
     */
    public final Function2 content;

    public ThemeContent(ComposableLambdaImpl content, int changed, int classId) {
        this.classId = classId;
        this.content = content;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ComposerImpl composer = (ComposerImpl) obj;
        // Only classId 0 selects the theme; every other value falls through to the panel scaling
        // call.
        if (this.classId == 0) {
            ThemeKt.AndroidOSBTheme(this.content, composer, RecomposeScopeImplKt.updateChangedFlags(7));
            return Unit.INSTANCE;
        }
        OSBScreenKt.ScaledForPanelResolution(this.content, composer, RecomposeScopeImplKt.updateChangedFlags(7));
        return Unit.INSTANCE;
    }
}
