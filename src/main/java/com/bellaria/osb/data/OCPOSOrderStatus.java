/*
 * Lists order states, from HOLDING through CANCELLED plus RESUMED, NONE and ALL, and gives each a
 * display text; the companion hands out a serializer that is created lazily and then cached.
 */
package com.bellaria.osb.data;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.NoWhenBranchMatchedException;
import kotlin.LazyKt;
import kotlinx.serialization.KSerializer;

public enum OCPOSOrderStatus {
    HOLDING,
    RECEIVED,
    PREPARING,
    COMPLETED,
    PICKEDUP,
    DELIVERED,
    CANCELLED,
    RESUMED,
    NONE,
    ALL;

    public static final Companion Companion = new Companion();
    public static final Lazy $cachedSerializer$delegate;

    static {
        $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new EnumSerializerFactory(14));
    }

    private OCPOSOrderStatus() {
    }

    public final String getDisplayName() {
        // Maps by ordinal, so reordering or inserting constants shifts the texts. Only COMPLETED
        // (ordinal 3) is shown differently from its name, as READY TO PICKUP.
        switch (ordinal()) {
            case 0:
                return "HOLDING";
            case 1:
                return "RECEIVED";
            case 2:
                return "PREPARING";
            case 3:
                return "READY TO PICKUP";
            case 4:
                return "PICKEDUP";
            case 5:
                return "DELIVERED";
            case 6:
                return "CANCELLED";
            case 7:
                return "RESUMED";
            case 8:
                return "NONE";
            case 9:
                return "ALL";
            default:
                // Cannot be reached while the ten constants stay as listed.
                throw new NoWhenBranchMatchedException();
        }
    }

    public static final class Companion {
        public final KSerializer<OCPOSOrderStatus> serializer() {
            return (KSerializer) OCPOSOrderStatus.$cachedSerializer$delegate.getValue();
        }
    }
}
