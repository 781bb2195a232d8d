package com.bellaria.osb.data;

import kotlinx.serialization.KSerializer;

public final class OCPOSCommand$Companion {
    /**
     * Returns the shared cached serializer instead of creating a new one.
     */
    public final KSerializer serializer() {
        return (KSerializer) OCPOSCommand.$cachedSerializer$delegate.getValue();
    }
}
