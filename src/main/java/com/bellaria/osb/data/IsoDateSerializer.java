/*
 * Reads and writes java.util.Date values as ISO-8601 text in UTC for kotlinx.serialization.
 * Writing always uses one millisecond-precision layout. Reading tries that layout, then a few
 * looser ones, and finally falls back to the current time, so decoding never fails on bad text.
 * JSON numbers are also accepted as second offsets from a fixed base.
 */
package com.bellaria.osb.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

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

public final class IsoDateSerializer implements KSerializer<Object> {
    public static final IsoDateSerializer INSTANCE = new IsoDateSerializer();
    /**
     * Shared by every call, so each parse and format locks on this instance.
     */
    public static final SimpleDateFormat iso8601;
    public static final SerialDescriptor descriptor;

    static {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        iso8601 = simpleDateFormat;
        descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("java.util.Date", PrimitiveKind.STRING.INSTANCE);
    }

    /**
     * Returns the result of the first layout that parses the text. A string without milliseconds
     * fails the shared layout and is picked up by the first fallback, and text that matches no
     * layout yields the time of the call.
     */
    public static Date parseIso8601(String str) {
        Object parsed;
        try {
            Date date;
            // SimpleDateFormat is not thread-safe; every use of the shared one holds its lock.
            synchronized (iso8601) { date = iso8601.parse(str); }
            parsed = date == null ? new Date() : date;
        } catch (Throwable th) {
            parsed = new Result.Failure(th);
        }
        if (!(parsed instanceof Result.Failure)) {
            return (Date) parsed;
        }
        // Fall back to other accepted layouts, then to the current time.
        for (String layout : new String[]{"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss"}) {
            try {
                // Each fallback gets its own formatter, so these attempts need no lock; the
                // literal 'Z' and space-separated layouts carry no zone field, so their times are
                // read as UTC.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(layout, Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = simpleDateFormat.parse(str);
                if (date != null) {
                    return date;
                }
            } catch (Throwable unused) {
            }
        }
        return new Date();
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        if (decoder instanceof JsonDecoder) {
            JsonElement element = ((JsonDecoder) decoder).decodeJsonElement();
            if ((element instanceof JsonPrimitive) && ((JsonPrimitive) element).isString()) {
                return parseIso8601(((JsonPrimitive) element).getContent());
            }
            // A value such as 1.5 becomes 1500 ms past the base; the long cast truncates toward
            // zero, so sub-millisecond fractions are dropped.
            if (element instanceof JsonPrimitive) {
                JsonPrimitive jsonPrimitive = (JsonPrimitive) element;
                if (StringsKt.toDoubleOrNull(jsonPrimitive.getContent()) != null) {
                    Double doubleOrNull = StringsKt.toDoubleOrNull(jsonPrimitive.getContent());
                    // Numbers are seconds since 2001-01-01T00:00:00Z.
                    return new Date(((long) (doubleOrNull.doubleValue() * 1000.0d)) + 978307200000L);
                }
            }
            // Non-primitive elements, booleans and JSON null decode as the current time.
            return new Date();
        }
        return parseIso8601(decoder.decodeString());
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        Date value = (Date) obj;
        String str;
        // With the zone set to UTC, the XXX field prints as "Z".
        synchronized (iso8601) { str = iso8601.format(value); }
        encoder.encodeString(str);
    }
}
