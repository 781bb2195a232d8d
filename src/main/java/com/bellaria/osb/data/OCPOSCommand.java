package com.bellaria.osb.data;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.ResultKt;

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

    public static final OCPOSCommand$Companion Companion = new OCPOSCommand$Companion();
    /**
     * In PUBLICATION mode, racing first calls may each build a serializer, but all of them then
     * see one cached value.
     */
    public static final Lazy $cachedSerializer$delegate = kotlin.LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new EnumSerializerFactory(3));
}
