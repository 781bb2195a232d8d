/*
 * Lists the ways an order is served, from dine-in to delivery, and gives the companion a
 * serializer built lazily on the first request and reused for every later call.
 */
package com.bellaria.osb.data;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import kotlinx.serialization.KSerializer;

public enum OCPOSOrderType {
    DINE_IN,
    QUICK_ORDER,
    TAKE_OUT,
    DRIVE_THRU,
    DELIVERY;

    public static final Companion Companion = new Companion();
    public static final Lazy $cachedSerializer$delegate;

    static {
        $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new EnumSerializerFactory(15));
    }

    private OCPOSOrderType() {
    }

    public static final class Companion {
        public final KSerializer<OCPOSOrderType> serializer() {
            return (KSerializer) OCPOSOrderType.$cachedSerializer$delegate.getValue();
        }
    }
}
