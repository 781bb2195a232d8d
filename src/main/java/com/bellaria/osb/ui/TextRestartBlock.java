/*
 * Serves as the restart callback for two text composables: Compose calls invoke with a composer,
 * and classId picks which composable reruns with the stored string.
 */
package com.bellaria.osb.ui;

import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.bellaria.osb.ui.settings.SettingsScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TextRestartBlock implements Function2 {
    public final int classId;
    public final String value;

    /**
     * The first argument is dropped; only classId and value are kept.
     */
    public TextRestartBlock(int ignored, int classId, String value) {
        this.classId = classId;
        this.value = value;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        String str = this.value;
        switch (this.classId) {
            case 0:
                OSBScreenKt.SyncProgressOverlay(str, (ComposerImpl) obj, RecomposeScopeImplKt.updateChangedFlags(1));
                return unit;
            // Any classId other than 0, not just 1, reruns DeviceIdInline.
            default:
                SettingsScreenKt.DeviceIdInline(str, (ComposerImpl) obj, RecomposeScopeImplKt.updateChangedFlags(1));
                return unit;
        }
    }
}
