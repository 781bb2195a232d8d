package com.bellaria.osb.data;

import java.math.BigDecimal;

import kotlin.text.CharsKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.InlineClassDescriptor;
import kotlinx.serialization.internal.PrimitiveSerialDescriptor;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonPrimitive;

/**
 * Writes BigDecimal as a string. Reads either a quoted string or a bare number.
 */
public final class BigDecimalSerializer implements KSerializer<Object> {
    public static final BigDecimalSerializer INSTANCE = new BigDecimalSerializer();
    public static final PrimitiveSerialDescriptor descriptor = (PrimitiveSerialDescriptor) kotlinx.serialization.descriptors.SerialDescriptorsKt.PrimitiveSerialDescriptor("java.math.BigDecimal", kotlinx.serialization.descriptors.PrimitiveKind.STRING.INSTANCE);

    // Values that cannot be parsed decode as zero.
    @Override
    public final Object deserialize(Decoder decoder) {
        Object bigDecimalOf;
        if (decoder instanceof JsonDecoder) {
            JsonElement jsonElement = ((JsonDecoder) decoder).decodeJsonElement();
            if (jsonElement instanceof JsonPrimitive) {
                JsonPrimitive jsonPrimitive = (JsonPrimitive) jsonElement;
                // Quoted text is parsed exactly, so "12.30" keeps its scale of 2.
                if (jsonPrimitive.isString()) {
                    try {
                        bigDecimalOf = new BigDecimal(jsonPrimitive.getContent());
                    } catch (Throwable th) {
                        bigDecimalOf = new kotlin.Result.Failure(th);
                    }
                    if (bigDecimalOf instanceof kotlin.Result.Failure) {
                        bigDecimalOf = BigDecimal.ZERO;
                    }
                    BigDecimal bigDecimal = (BigDecimal) bigDecimalOf;
                    bigDecimal.getClass();
                    return bigDecimal;
                }
            }
            if (jsonElement instanceof JsonPrimitive) {
                JsonPrimitive jsonPrimitive2 = (JsonPrimitive) jsonElement;
                InlineClassDescriptor jsonUnquotedLiteralDescriptor = (InlineClassDescriptor) JsonElementKt.getJsonUnquotedLiteralDescriptor();
                // Bare numbers pass through a double, so precision beyond a double is lost. For
                // example, 12345678901234567890 becomes 1.2345678901234567E+19, while 0.1 stays
                // 0.1.
                if (kotlin.text.StringsKt.toDoubleOrNull(jsonPrimitive2.getContent()) != null) {
                    Double doubleOrNull = kotlin.text.StringsKt.toDoubleOrNull(jsonPrimitive2.getContent());
                    doubleOrNull.getClass();
                    bigDecimalOf = BigDecimal.valueOf(doubleOrNull.doubleValue());
                    bigDecimalOf.getClass();
                    return bigDecimalOf;
                }
            }
            // JSON null, objects, arrays and non-numeric literals all decode as zero.
            bigDecimalOf = BigDecimal.ZERO;
            bigDecimalOf.getClass();
            return bigDecimalOf;
        }
        // Formats other than JSON carry the value as a string.
        try {
            bigDecimalOf = new BigDecimal(decoder.decodeString());
        } catch (Throwable th2) {
            bigDecimalOf = new kotlin.Result.Failure(th2);
        }
        if (bigDecimalOf instanceof kotlin.Result.Failure) {
            bigDecimalOf = BigDecimal.ZERO;
        }
        BigDecimal bigDecimal2 = (BigDecimal) bigDecimalOf;
        bigDecimal2.getClass();
        return bigDecimal2;
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        BigDecimal value = (BigDecimal) obj;
        value.getClass();
        // toPlainString never uses an exponent: 1E+3 is written as "1000", which the string branch
        // reads back unchanged.
        String plainString = value.toPlainString();
        plainString.getClass();
        encoder.encodeString(plainString);
    }
}
