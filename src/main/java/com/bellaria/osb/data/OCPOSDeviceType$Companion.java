package com.bellaria.osb.data;

import kotlinx.serialization.KSerializer;

public final class OCPOSDeviceType$Companion {
    /**
     * Returns the shared serializer, creating it on the first call.
     */
    public final KSerializer<OCPOSDeviceType> serializer() {
        return (KSerializer) OCPOSDeviceType.$cachedSerializer$delegate.getValue();
    }
}
