package com.bellaria.osb.data;

import kotlinx.serialization.KSerializer;

public final class OCPOSOrderStatus$Companion {
    /**
     * Returns the shared serializer, creating it on the first call.
     */
    public final KSerializer<OCPOSOrderStatus> serializer() {
        return (KSerializer) OCPOSOrderStatus.$cachedSerializer$delegate.getValue();
    }
}
