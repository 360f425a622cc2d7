/*
 * Converts between classes and string type ids for Jackson polymorphic handling. construct builds
 * an instance for serialization, with a class-name-to-id map filled in advance, or for
 * deserialization, with an id-to-type map. idFromClass reads classToName and fills missing entries
 * under a lock, while typeFromId reads idToType.
 */
package app.live;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.jsontype.NamedType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class TypeNameIdResolver extends TypeIdResolverBase {

    public final MapperConfig<?>    config;

    /**
     * Keyed by raw class name; prefilled for serialization, empty for deserialization and filled
     * on demand by idFromClass.
     */
    public final Map<String, String> classToName;

    /**
     * Maps ids to types; it is null in an instance built for serialization, so only
     * deserialization instances can resolve ids.
     */
    public final Map<String, JavaType> idToType;

    public TypeNameIdResolver(MapperConfig<?> config, JavaType baseType, Map<String, String> typeToId,
                                 Map<String, JavaType> idToType) {
        super(baseType, config.getTypeFactory());
        this.config = config;
        classToName = typeToId;
        this.idToType = idToType;
    }

    public static TypeNameIdResolver construct(MapperConfig<?> config, JavaType baseType, Collection<NamedType> subtypes,
                                               boolean forSer, boolean forDeser) {
        // Exactly one of forSer and forDeser must be true; both or neither throws
        // IllegalArgumentException.
        if (forSer == forDeser) {
            throw new IllegalArgumentException();
        }
        Map<String, JavaType> typeToId = null;
        Map<String, String> idToType = null;

        // first: collect ids
        if (forSer) {
            idToType = new HashMap<String, String>();
        }
        if (forDeser) {
            typeToId = new HashMap<String, JavaType>();
            idToType = new TreeMap<String, String>();
        }
        if (subtypes != null) {
            for (NamedType t : subtypes) {
                Class<?> cls = t.getType();
                // An explicit name wins; otherwise the name after the last dot is used.
                String id = t.hasName() ? t.getName() : defaultTypeId(cls);

                if (forSer) {
                    idToType.put(cls.getName(), id);
                }
                if (forDeser) {
                    final JavaType prevType = typeToId.get(id);
                    // For a repeated id the more specific type is kept: with Animal already
                    // stored, Dog replaces it, but Animal arriving after Dog does not; unrelated
                    // classes simply overwrite.
                    if (prevType == null || !cls.isAssignableFrom(prevType.getRawClass())) {
                        typeToId.put(id, config.constructType(cls));
                    }
                }
            }
        }
        // Argument order matters: the local idToType (class name to id) becomes classToName, and
        // typeToId (id to type) becomes idToType.
        return new TypeNameIdResolver(config, baseType, idToType, typeToId);
    }

    public static String defaultTypeId(Class<?> cls) {
        String n = cls.getName();
        int ix = n.lastIndexOf('.');
        // For "com.x.Outer$Inner" this gives "Outer$Inner"; a name without a dot is returned
        // whole.
        return (ix < 0) ? n : n.substring(ix + 1);
    }

    @Override
    public String toString() {
        return String.format("[%s; id-to-type=%s]", TypeNameIdResolver.class.getName(), idToType);
    }

    @Override
    public String idFromValue(Object value) {
        // value must be non-null, since its class is read directly.
        return idFromClass(value.getClass());
    }

    public String idFromClass(Class<?> clazz) {
        if (clazz == null) return null;
        JavaType tmpType = this.typeFactory.constructType(clazz);
        Class<?> clazz2 = tmpType.getRawClass();
        final String key = clazz2.getName();
        String name;
        // Locked because the lookup may insert, and neither HashMap nor TreeMap handles concurrent
        // writes on its own.
        synchronized (classToName) {
            name = classToName.get(key);
            if (name == null) {
                // Need to construct and cache it
                if (config.isAnnotationProcessingEnabled()) {
                    DeserializerConfigHolder ac = config.introspectClassAnnotations(clazz2);
                    name = config.getAnnotationIntrospector().findTypeName(ac.getAnnotatedClass());
                }
                if (name == null) {
                    name = defaultTypeId(clazz2);
                }
                classToName.put(key, name);
            }
        }
        return name;
    }

    @Override
    public String idFromValueAndType(Object value, Class<?> suggestedType) {
        // A null value falls back to the suggested type, which may itself be null and then yields
        // null.
        if (value == null) {
            return idFromClass(suggestedType);
        }
        return idFromValue(value);
    }

    @Override
    public JavaType typeFromId(TypeResolveContext context, String id) {
        return typeFromIdInternal(id);
    }

    public JavaType typeFromIdInternal(String id) {
        return idToType.get(id);
    }

    @Override
    public String idMechanism() {
        // Lists the known ids in sorted order, for example "[Cat, Dog]".
        Set<String> values = new TreeSet<String>(idToType.keySet());
        return values.toString();
    }

}
