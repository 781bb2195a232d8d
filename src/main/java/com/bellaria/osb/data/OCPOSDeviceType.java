/*
 * Lists the device kinds, including an UNKNOWN fallback, and exposes their serializer through the
 * companion, which builds it lazily on the first serializer() call and reuses it afterwards.
 */
package com.bellaria.osb.data;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import kotlinx.serialization.KSerializer;

public enum OCPOSDeviceType {
    POS,
    KDS,
    OSB,
    CFD,
    OMS,
    UNKNOWN;

    public static final Companion Companion = new Companion();
    public static final Lazy $cachedSerializer$delegate;

    static {
        $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new EnumSerializerFactory(5));
    }

    private OCPOSDeviceType() {
    }

    public static final class Companion {
        public final KSerializer<OCPOSDeviceType> serializer() {
            return (KSerializer) OCPOSDeviceType.$cachedSerializer$delegate.getValue();
        }
    }
}
