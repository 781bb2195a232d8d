package com.bellaria.osb.data;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.ResultKt;

public enum OCPOSOrderType {
    DINE_IN,
    QUICK_ORDER,
    TAKE_OUT,
    DRIVE_THRU,
    DELIVERY;

    public static final OCPOSOrderType$Companion Companion = new OCPOSOrderType$Companion();
    public static final Lazy $cachedSerializer$delegate;

    static {
        // Built on first request. PUBLICATION lets racing threads compute it, and the first stored
        // result is kept.
        $cachedSerializer$delegate = kotlin.LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new EnumSerializerFactory(15));
    }

    private OCPOSOrderType() {
    }
}
