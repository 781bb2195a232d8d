/*
 * Enum of thirteen command constants, whose kotlinx serializer is created on first request and
 * cached.
 */
package com.bellaria.osb.data;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import kotlinx.serialization.KSerializer;

public enum OCPOSCommand {
    NEW,
    UPDATEORDER,
    UPDATEITEM,
    ACK,
    PING,
    REQUESTKDS,
    REQUESTOSB,
    REQUESTOMS,
    RESPONSE,
    NEWCFD,
    POLICY,
    RESET,
    PICKUP;

    public static final Companion Companion = new Companion();
    /**
     * PUBLICATION mode lets concurrent first calls each run the factory, but all callers then see
     * the first value stored.
     */
    public static final Lazy $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new EnumSerializerFactory(3));

    public static final class Companion {
        public final KSerializer serializer() {
            return (KSerializer) OCPOSCommand.$cachedSerializer$delegate.getValue();
        }
    }
}
