/*
 * Returns, for its kind, the serializer of one order enum. Kinds 3, 5, 6 and 14 build a simple
 * enum serializer from the enum's serial name and values, and kind 4 returns OCPOSCommand's
 * companion serializer. Every other kind falls through to OCPOSOrderType.
 */
package com.bellaria.osb.data;

import kotlin.jvm.functions.Function0;
import kotlinx.serialization.internal.EnumsKt;

/**
 * Builds an enum's serializer on first use; the kind picks which one.
 */
public final class EnumSerializerFactory implements Function0 {
    public final int kind;

    public EnumSerializerFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 3:
                return EnumsKt.createSimpleEnumSerializer("com.bellaria.osb.data.OCPOSCommand", OCPOSCommand.values());
            case 4:
                // OCPOSCommandOnly's cmd shares the enum's cached serializer.
                return OCPOSCommand.Companion.serializer();
            case 5:
                return EnumsKt.createSimpleEnumSerializer("com.bellaria.osb.data.OCPOSDeviceType", OCPOSDeviceType.values());
            case 6:
                return EnumsKt.createSimpleEnumSerializer("com.bellaria.osb.data.OCPOSItemStatus", OCPOSItemStatus.values());
            case 14:
                return EnumsKt.createSimpleEnumSerializer("com.bellaria.osb.data.OCPOSOrderStatus", OCPOSOrderStatus.values());
            // Any kind not listed above, such as 0 or 7, ends here and gets the OCPOSOrderType
            // serializer.
            default:
                return EnumsKt.createSimpleEnumSerializer("com.bellaria.osb.data.OCPOSOrderType", OCPOSOrderType.values());
        }
    }
}
