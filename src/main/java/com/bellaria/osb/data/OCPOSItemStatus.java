package com.bellaria.osb.data;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.ResultKt;

public enum OCPOSItemStatus {
    RECEIVED,
    PREPARING,
    COMPLETED,
    DELIVERED,
    CANCELLED,
    NONE;

    public static final OCPOSItemStatus$Companion Companion = new OCPOSItemStatus$Companion();
    public static final Lazy $cachedSerializer$delegate;

    static {
        // Built on first request. PUBLICATION lets racing threads compute it, and the first stored
        // result is kept.
        $cachedSerializer$delegate = kotlin.LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new EnumSerializerFactory(6));
    }

    private OCPOSItemStatus() {
    }
}
