/*
 * Builds the application's two lazily created services on demand. One instance exists per service,
 * and the kind passed at construction picks which object invoke returns. Building the repository
 * calls getSettings, so the settings store exists before the repository constructor runs.
 */
package com.bellaria.osb;

import com.bellaria.osb.data.repository.OsbRepository;
import com.bellaria.osb.data.settings.SettingsStore;

import java.util.Objects;

import kotlin.jvm.functions.Function0;

public final class AppServiceFactory implements Function0 {
    public final int kind;
    public final OCPOSApplication application;

    public AppServiceFactory(OCPOSApplication application, int kind) {
        this.kind = kind;
        this.application = application;
    }

    // Kind 0 creates the settings store, any other kind the repository.
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return new SettingsStore(Objects.requireNonNull(this.application.getApplicationContext()));
            default:
                return new OsbRepository(Objects.requireNonNull(this.application.getApplicationContext()), this.application.getSettings());
        }
    }
}
