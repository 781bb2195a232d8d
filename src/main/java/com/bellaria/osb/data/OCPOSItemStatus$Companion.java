package com.bellaria.osb.data;

import kotlinx.serialization.KSerializer;

public final class OCPOSItemStatus$Companion {
    /**
     * Returns the shared serializer, creating it on the first call.
     */
    public final KSerializer<OCPOSItemStatus> serializer() {
        return (KSerializer) OCPOSItemStatus.$cachedSerializer$delegate.getValue();
    }
}
