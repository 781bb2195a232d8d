package com.bellaria.osb.data;

import kotlinx.serialization.KSerializer;

public final class OCPOSOrderType$Companion {
    /**
     * Returns the shared serializer, creating it on the first call.
     */
    public final KSerializer<OCPOSOrderType> serializer() {
        return (KSerializer) OCPOSOrderType.$cachedSerializer$delegate.getValue();
    }
}
