package com.bellaria.osb.data;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.ResultKt;

public enum OCPOSDeviceType {
    POS,
    KDS,
    OSB,
    CFD,
    OMS,
    UNKNOWN;

    public static final OCPOSDeviceType$Companion Companion = new OCPOSDeviceType$Companion();
    public static final Lazy $cachedSerializer$delegate;

    static {
        // Built on first request. PUBLICATION lets racing threads compute it, and the first stored
        // result is kept.
        $cachedSerializer$delegate = kotlin.LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new EnumSerializerFactory(5));
    }

    private OCPOSDeviceType() {
    }
}
