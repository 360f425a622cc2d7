/*
 * Supplies JDK-specific Jackson support. It provides serialization and deserialization for NIO
 * Path, and reads the java.beans @Transient and @ConstructorProperties annotations. Each method
 * returns null when it has no answer for the given type or member.
 */
package app.live;

import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.ext.NioPathDeserializer;
import com.fasterxml.jackson.databind.ext.NioPathSerializer;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.AnnotatedParameter;

import java.beans.ConstructorProperties;
import java.beans.Transient;
import java.nio.file.Path;

public class PathAndConstructorIntrospector extends JdkExtensionSupport {
    @Override
    public JsonDeserializer<?> deserializerFor(Class<?> rawType) {
        if (rawType == Path.class) {
            return new NioPathDeserializer();
        }
        return null;
    }

    @Override
    public JsonSerializer<?> serializerFor(Class<?> cls) {
        // Serialization accepts any Path implementation, while deserialization above matches only
        // the exact Path type.
        if (Path.class.isAssignableFrom(cls)) {
            return new NioPathSerializer();
        }
        return null;
    }

    @Override
    public Boolean isTransient(AnnotatedMember2 mem) {
        Transient ann = mem.getAnnotation(Transient.class);
        if (ann != null) {
            // An explicit @Transient(false) returns false rather than null, so it is an answer,
            // not an absence.
            return ann.value();
        }
        return null;
    }

    @Override
    public Boolean hasConstructorProperties(AnnotatedMember2 mem) {
        ConstructorProperties ann = mem.getAnnotation(ConstructorProperties.class);
        // Returns true or null, never false.
        return ann != null ? true : null;
    }

    @Override
    public PropertyName getConstructorPropertyName(AnnotatedParameter param) {
        AnnotatedMember member = param.getOwner();
        if (member != null) {
            ConstructorProperties ann = member.getAnnotation(ConstructorProperties.class);
            if (ann != null) {
                String[] names = ann.value();
                int index = param.getIndex();
                // Parameters beyond the listed names get null; for example, two names and a
                // parameter index of 2 yield no name.
                if (index < names.length) {
                    return PropertyName.construct(names[index]);
                }
            }
        }
        return null;
    }
}
