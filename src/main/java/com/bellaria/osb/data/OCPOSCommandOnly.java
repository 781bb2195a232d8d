/*
 * Wraps a single OCPOSCommand value so kotlinx.serialization can encode and decode it as a
 * structure with one required field, cmd. The nested $serializer singleton describes that
 * structure and reads it element by element. It passes a bitmask of the fields it saw to the
 * constructor, which rejects input that lacks cmd. Writing goes through the same lazily built
 * child serializer. Equality, hashing and the text form depend on cmd alone.
 */
package com.bellaria.osb.data;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class OCPOSCommandOnly {
    public static final Companion Companion = new Companion();

    // Lazily created serializer for the cmd field.
    public static final Lazy[] $childSerializers;

    public final OCPOSCommand cmd;

    static {
        // PUBLICATION mode lets threads that race on first access each build the serializer, but
        // they all end up with the first value that was stored.
        $childSerializers = new Lazy[]{LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new EnumSerializerFactory(4))};
    }

    /**
     * seenFields is a bitmask of decoded fields, with bit 0 for cmd. For example, 1 passes, while
     * 0 (cmd absent) gives 0 & 1 = 0, which differs from 1 and raises a missing-field exception
     * naming this descriptor.
     */
    public OCPOSCommandOnly(int seenFields, OCPOSCommand cmd) {
        if (1 != (seenFields & 1)) {
            kotlinx.serialization.internal.PluginExceptionsKt.throwMissingFieldException(seenFields, 1, $serializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.cmd = cmd;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof OCPOSCommandOnly)) {
            return false;
        }
        OCPOSCommandOnly that = (OCPOSCommandOnly) other;
        // Enum constants are singletons, so comparing references is enough to compare commands.
        return this.cmd == that.cmd;
    }

    @Override
    public final int hashCode() {
        return this.cmd.hashCode();
    }

    @Override
    public final String toString() {
        return "OCPOSCommandOnly(cmd=" + this.cmd + ")";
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
            // The serial name is the fully qualified class name, and the descriptor holds exactly
            // one element.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.bellaria.osb.data.OCPOSCommandOnly", serializer, 1);
            // false marks cmd as not optional, so formats expect it in every input.
            pluginGeneratedSerialDescriptor.addElement("cmd", false);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private $serializer() {
        }

        @Override
        public final KSerializer[] childSerializers() {
            return new KSerializer[]{(KSerializer) OCPOSCommandOnly.$childSerializers[0].getValue()};
        }

        @Override
        public final OCPOSCommandOnly deserialize(Decoder decoder) {
            // getClass() makes a null decoder fail here with NullPointerException before anything
            // is read.
            decoder.getClass();
            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder beginStructure = decoder.beginStructure(serialDescriptor);
            Lazy[] serializers = OCPOSCommandOnly.$childSerializers;
            boolean reading = true;
            OCPOSCommand oCPOSCommand = null;
            int seenFields = 0;
            // Reads elements in whatever order the format yields them until it returns
            // DECODE_DONE.
            while (reading) {
                int decodeElementIndex = beginStructure.decodeElementIndex(serialDescriptor);
                if (decodeElementIndex == CompositeDecoder.DECODE_DONE) {
                    reading = false;
                } else {
                    // Index 0 is the only element, so any other index is an error.
                    if (decodeElementIndex != 0) {
                        throw new UnknownFieldException(decodeElementIndex);
                    }
                    // The earlier value is passed in, so a repeated cmd is decoded with the
                    // previous one as its starting point.
                    oCPOSCommand = (OCPOSCommand) beginStructure.decodeSerializableElement(serialDescriptor, 0, (KSerializer) serializers[0].getValue(), oCPOSCommand);
                    seenFields = 1;
                }
            }
            // The structure is closed before construction; if cmd never appeared, seenFields stays
            // 0 and the constructor throws.
            beginStructure.endStructure(serialDescriptor);
            return new OCPOSCommandOnly(seenFields, oCPOSCommand);
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        public final void serialize(Encoder encoder, OCPOSCommandOnly value) {
            encoder.getClass();
            value.getClass();
            SerialDescriptor serialDescriptor = descriptor;
            CompositeEncoder beginStructure = encoder.beginStructure(serialDescriptor);
            // Writes cmd as element 0 through the same lazy serializer that reading uses.
            beginStructure.encodeSerializableElement(serialDescriptor, 0, (KSerializer) OCPOSCommandOnly.$childSerializers[0].getValue(), value.cmd);
            beginStructure.endStructure(serialDescriptor);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            // The class has no type parameters, so no serializers are needed for them.
            return kotlinx.serialization.internal.PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Bridge for the untyped interface; a value of any other type fails the cast with
            // ClassCastException.
            serialize(encoder, (OCPOSCommandOnly) value);
        }
    }
}
