/*
 * Holds an RGB color as three doubles and carries a kotlinx.serialization serializer that maps it
 * to a structure with red, green and blue elements. The nested $serializer reads elements in any
 * order and records which ones arrived in a bitmask. It rejects input that lacks any of the three,
 * then builds the result through the no-argument constructor and sets the fields. equals, hashCode
 * and toString cover the same three values.
 */
package com.bellaria.osb.data;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

@kotlinx.serialization.Serializable(with = OCPOSColorSerializer.class)
public final class OCPOSColor {

    public static final Companion Companion = new Companion();
    /**
     * No range is enforced on the channels, and they are public and mutable, so changing one after
     * the object is used as a hash key changes its hashCode.
     */
    public double red;
    public double green;
    public double blue;

    public OCPOSColor(double red, double green, double blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static final class Companion {
        public final KSerializer serializer() {
            return $serializer.INSTANCE;
        }
    }

    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE;
        private static final SerialDescriptor descriptor;
        public static final int $stable = 8;

        static {
            $serializer serializer = new $serializer();
            INSTANCE = serializer;
            // Elements are indexed in order: 0 red, 1 green, 2 blue. Decoding and encoding below
            // use these same indices, so reordering the addElement calls would pair values with
            // the wrong names. The false flag marks each element as required.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.bellaria.osb.data.OCPOSColor", serializer, 3);
            pluginGeneratedSerialDescriptor.addElement("red", false);
            pluginGeneratedSerialDescriptor.addElement("green", false);
            pluginGeneratedSerialDescriptor.addElement("blue", false);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public final KSerializer[] childSerializers() {
            // One serializer per element, in the same index order as the descriptor.
            DoubleSerializer doubleSerializer = DoubleSerializer.INSTANCE;
            return new KSerializer[]{doubleSerializer, doubleSerializer, doubleSerializer};
        }

        @Override
        public final OCPOSColor deserialize(Decoder decoder) {
            // Dereferences decoder, so a null argument fails with NullPointerException before any
            // reading.
            decoder.getClass();
            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder input = decoder.beginStructure(serialDescriptor);
            double red = 0.0d;
            double green = 0.0d;
            double blue = 0.0d;
            boolean reading = true;
            // Bit 1 marks red, bit 2 green and bit 4 blue.
            int seenFields = 0;
            while (reading) {
                // Elements may arrive in any order, and the loop runs until DECODE_DONE; an index
                // outside 0 to 2 throws UnknownFieldException.
                int index = input.decodeElementIndex(serialDescriptor);
                if (index == CompositeDecoder.DECODE_DONE) {
                    reading = false;
                } else if (index == 0) {
                    red = input.decodeDoubleElement(serialDescriptor, 0);
                    seenFields |= 1;
                } else if (index == 1) {
                    green = input.decodeDoubleElement(serialDescriptor, 1);
                    seenFields |= 2;
                } else {
                    if (index != 2) {
                        throw new UnknownFieldException(index);
                    }
                    blue = input.decodeDoubleElement(serialDescriptor, 2);
                    seenFields |= 4;
                }
            }
            input.endStructure(serialDescriptor);
            // Input carrying only red and blue leaves seenFields at 5, and 5 & 7 is not 7, so a
            // missing-field exception reports the absent element.
            if (7 != (seenFields & 7)) {
                kotlinx.serialization.internal.PluginExceptionsKt.throwMissingFieldException(seenFields, 7, INSTANCE.getDescriptor());
                throw null;
            }
            OCPOSColor color = new OCPOSColor();
            color.red = red;
            color.green = green;
            color.blue = blue;
            return color;
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public final void serialize(Encoder encoder, Object obj) {
            serialize(encoder, (OCPOSColor) obj);
        }

        @Override
        public final KSerializer[] typeParametersSerializers() {
            // The class has no type parameters, so the array is empty.
            return kotlinx.serialization.internal.PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }

        public final void serialize(Encoder encoder, OCPOSColor color) {
            // Fails with NullPointerException on a null encoder or color before anything is
            // written.
            encoder.getClass();
            color.getClass();
            SerialDescriptor serialDescriptor = descriptor;
            CompositeEncoder output = encoder.beginStructure(serialDescriptor);
            // Every element is written, even when it is zero, so the output always passes the
            // all-required check in deserialize.
            output.encodeDoubleElement(serialDescriptor, 0, color.red);
            output.encodeDoubleElement(serialDescriptor, 1, color.green);
            output.encodeDoubleElement(serialDescriptor, 2, color.blue);
            output.endStructure(serialDescriptor);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OCPOSColor)) {
            return false;
        }
        OCPOSColor color = (OCPOSColor) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
        // which keeps equals consistent with hashCode.
        return Double.compare(this.red, color.red) == 0 && Double.compare(this.green, color.green) == 0 && Double.compare(this.blue, color.blue) == 0;
    }

    @Override
    public final int hashCode() {
        // Expands to 31 * (31 * hash(red) + hash(green)) + hash(blue).
        return Double.hashCode(this.blue) + ((Double.hashCode(this.green) + (Double.hashCode(this.red) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "OCPOSColor(red=" + this.red + ", green=" + this.green + ", blue=" + this.blue + ')';
    }

    /**
     * Leaves all three channels at 0.0; deserialize uses this constructor and then assigns every
     * field.
     */
    public OCPOSColor() {
    }
}
