/*
 * Lists the states an item can be in, with NONE as a placeholder, and hands out a serializer that
 * is created lazily on the first serializer() call and kept in the static delegate for later
 * calls.
 */
package com.bellaria.osb.data;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import kotlinx.serialization.KSerializer;

public enum OCPOSItemStatus {
    RECEIVED,
    PREPARING,
    COMPLETED,
    DELIVERED,
    CANCELLED,
    NONE;

    public static final Companion Companion = new Companion();
    public static final Lazy $cachedSerializer$delegate;

    static {
        $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new EnumSerializerFactory(6));
    }

    private OCPOSItemStatus() {
    }

    public static final class Companion {
        public final KSerializer<OCPOSItemStatus> serializer() {
            return (KSerializer) OCPOSItemStatus.$cachedSerializer$delegate.getValue();
        }
    }
}
