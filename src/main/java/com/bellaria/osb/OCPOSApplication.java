/*
 * Android application object that owns the shared settings store and repository, each created on
 * first access through a Kotlin lazy delegate, and starts the repository when the process starts.
 */
package com.bellaria.osb;

import android.app.Application;

import com.bellaria.osb.data.repository.OsbRepository;

import com.bellaria.osb.data.settings.SettingsStore;
import com.bellaria.osb.update.AppUpdater;

import kotlin.Lazy;
import kotlin.LazyKt;

public class OCPOSApplication extends Application {
    public final Lazy settings$delegate = LazyKt.lazy(new AppServiceFactory(this, 0));
    public final Lazy repository$delegate = LazyKt.lazy(new AppServiceFactory(this, 1));

    public final SettingsStore getSettings() {
        return (SettingsStore) this.settings$delegate.getValue();
    }

    public final OsbRepository getRepository() {
        return (OsbRepository) this.repository$delegate.getValue();
    }

    @Override
    public final void onCreate() {
        // The updater gets its context before getRepository runs; that first call builds the
        // settings store and the repository, and then the repository is started.
        super.onCreate();
        AppUpdater.INSTANCE.setAppContext(this);
        getRepository().start();
    }
}
