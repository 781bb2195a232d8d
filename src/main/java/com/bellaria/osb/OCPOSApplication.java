package com.bellaria.osb;

import android.app.Application;

import com.bellaria.osb.data.repository.OsbRepository;

import kotlin.SynchronizedLazyImpl;

public final class OCPOSApplication extends Application {
    /**
     * Each delegate builds its value only once, on the first getValue. The lambda's kind picks
     * what it builds.
     */
    public final SynchronizedLazyImpl settings$delegate = new SynchronizedLazyImpl(new OCPOSApplication$$ExternalSyntheticLambda0(this, 0));
    public final SynchronizedLazyImpl repository$delegate = new SynchronizedLazyImpl(new OCPOSApplication$$ExternalSyntheticLambda0(this, 1));

    @Override
    public final void onCreate() {
        super.onCreate();
        // Reading the value here builds the repository, and through it the settings store, during
        // startup.
        OsbRepository osbRepository = (OsbRepository) this.repository$delegate.getValue();
    }
}
