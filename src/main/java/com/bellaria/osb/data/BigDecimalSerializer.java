/*
 * Converts between BigDecimal and a string form for kotlinx.serialization. The decoder accepts
 * both JSON strings and JSON numbers and returns zero instead of throwing on unusable input.
 */
package com.bellaria.osb.data;

import java.math.BigDecimal;

import kotlin.Result;
import kotlin.text.StringsKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonPrimitive;

public final class BigDecimalSerializer implements KSerializer<Object> {
    public static final BigDecimalSerializer INSTANCE = new BigDecimalSerializer();
    /**
     * Declared as a primitive string, so formats treat the value as text; serialize always writes
     * a string.
     */
    public static final SerialDescriptor descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("java.math.BigDecimal", PrimitiveKind.STRING.INSTANCE);

    // Values that cannot be parsed decode as zero.
    @Override
    public final Object deserialize(Decoder decoder) {
        Object bigDecimalOf;
        // JSON input is read as an element so that quoted and unquoted numbers can both be
        // handled; other decoders only get the string path at the end.
        if (decoder instanceof JsonDecoder) {
            JsonElement jsonElement = ((JsonDecoder) decoder).decodeJsonElement();
            if (jsonElement instanceof JsonPrimitive) {
                JsonPrimitive jsonPrimitive = (JsonPrimitive) jsonElement;
                if (jsonPrimitive.isString()) {
                    try {
                        // A quoted value such as "12.50" keeps its scale as 12.50, while "abc"
                        // throws, is captured as a failure and becomes zero.
                        bigDecimalOf = new BigDecimal(jsonPrimitive.getContent());
                    } catch (Throwable th) {
                        bigDecimalOf = new Result.Failure(th);
                    }
                    if (bigDecimalOf instanceof Result.Failure) {
                        bigDecimalOf = BigDecimal.ZERO;
                    }
                    return bigDecimalOf;
                }
            }
            if (jsonElement instanceof JsonPrimitive) {
                JsonPrimitive jsonPrimitive2 = (JsonPrimitive) jsonElement;
                if (StringsKt.toDoubleOrNull(jsonPrimitive2.getContent()) != null) {
                    Double doubleOrNull = StringsKt.toDoubleOrNull(jsonPrimitive2.getContent());
                    // valueOf goes through Double.toString, so 0.1 gives 0.1 rather than the full
                    // binary expansion of the double; any precision beyond a double is already
                    // lost here.
                    bigDecimalOf = BigDecimal.valueOf(doubleOrNull.doubleValue());
                    return bigDecimalOf;
                }
            }
            // Objects, arrays, booleans and JSON null, whose content "null" is not a number, all
            // end up here.
            bigDecimalOf = BigDecimal.ZERO;
            return bigDecimalOf;
        }
        try {
            bigDecimalOf = new BigDecimal(decoder.decodeString());
        } catch (Throwable th2) {
            bigDecimalOf = new Result.Failure(th2);
        }
        if (bigDecimalOf instanceof Result.Failure) {
            bigDecimalOf = BigDecimal.ZERO;
        }
        return bigDecimalOf;
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        BigDecimal value = (BigDecimal) obj;
        // toPlainString avoids exponent notation, so a value of 1E+3 is written as "1000".
        encoder.encodeString(value.toPlainString());
    }
}
