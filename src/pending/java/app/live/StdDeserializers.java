/*
 * Maps a small fixed set of JDK value types to Jackson's standard deserializers. The static block
 * collects their class names once, and findStdDeserializer uses that set as a quick filter before
 * it picks a deserializer.
 */
package app.live;

import com.fasterxml.jackson.databind.deser.std.AtomicBooleanDeserializer;
import com.fasterxml.jackson.databind.deser.std.ByteBufferDeserializer;
import com.fasterxml.jackson.databind.deser.std.FromStringDeserializer;
import com.fasterxml.jackson.databind.deser.std.StackTraceElementDeserializer;
import com.fasterxml.jackson.databind.deser.std.UUIDDeserializer;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class StdDeserializers
{
    /**
     * Holds UUID, AtomicBoolean, StackTraceElement and ByteBuffer plus every type that
     * FromStringDeserializer lists.
     */
    public final static HashSet<String> _classNames = new HashSet<String>();
    static {
        Class<?>[] cls = new Class<?>[] {
            UUID.class, AtomicBoolean.class,
            StackTraceElement.class,
            ByteBuffer.class
        };
        for (Class<?> cl : cls) {
            _classNames.add(cl.getName());
        }
        // and then add the types handled by 'FromStringDeserializer'
        Class<?>[] value_classes = FromStringDeserializer.types();
        for (Class<?> cls2 : value_classes) {
            _classNames.add(cls2.getName());
        }
    }

    /**
     * clsName should be rawType's name. Unknown names return null at once, and the
     * FromStringDeserializer lookup wins over the specific cases below, which compare the class by
     * identity.
     */
    public static ValueDeserializer<?> findStdDeserializer(Class<?> rawType, String clsName) {
        if (!_classNames.contains(clsName)) {
            return null;
        }

        ValueDeserializer<?> d = FromStringDeserializer.findDeserializer(rawType);
        if (d != null) {
            return d;
        }
        if (rawType == UUID.class) {
            return new UUIDDeserializer();
        }
        if (rawType == StackTraceElement.class) {
            return new StackTraceElementDeserializer();
        }
        if (rawType == AtomicBoolean.class) {
            return new AtomicBooleanDeserializer();
        }
        if (rawType == ByteBuffer.class) {
            return new ByteBufferDeserializer();
        }
        return null;
    }

}
