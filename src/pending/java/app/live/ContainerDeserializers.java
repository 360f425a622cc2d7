/*
 * Builds Jackson deserializers for JDK container classes that cannot be created directly:
 * Arrays.asList lists, and singleton and unmodifiable sets, lists and maps. Each factory matches
 * the requested raw class against classes taken from sample instances, builds a
 * SingletonContainerDeserializer for the matching kind, and wraps it in StdDelegatingDeserializer.
 * The converter declares the plain List, Set or Map supertype, so the content is first read as an
 * ordinary container and then rebuilt into the requested shape. An unmatched type yields null.
 */
package app.live;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.std.StdDelegatingDeserializer;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class used to locate anonymous delegating classes used for deserializing
 * Java standard container classes.
 */
public abstract class ContainerDeserializers
{
    /**
     * The fixed-size list class returned by Arrays.asList, not java.util.ArrayList; the two-null
     * sample only serves to obtain the class.
     */
    public final static Class<?> ARRAY_LIST_CLASS = Arrays.asList(null, null).getClass();

    /**
     * These classes are not public, so each one is captured as the class of a throwaway instance.
     */
    public final static Class<?> singletonSetClass = Collections.singleton(Boolean.TRUE).getClass();

    public final static Class<?> unmodifiableSetClass = Collections.unmodifiableSet(Collections.singleton(Boolean.TRUE)).getClass();

    public final static Class<?> singletonListClass = Collections.singletonList(Boolean.TRUE).getClass();

    public final static Class<?> unmodifiableListClass = Collections.unmodifiableList(Collections.singletonList(Boolean.TRUE)).getClass();

    public final static Class<?> singletonMapClass = Collections.singletonMap("a", "b").getClass();

    public final static Class<?> unmodifiableMapClass = Collections.unmodifiableMap(Collections.singletonMap("a", "b")).getClass();

    public static ValueDeserializer<?> createCollectionDeserializer(final DeserializationContext ctxt,
                                                                    final JavaType type) throws JsonMappingException
    {
        SingletonContainerDeserializer convert;

        // Checks run in order and the first matching raw class decides the kind; the singleton and
        // unmodifiable map classes are handled only by createMapDeserializer.
        if (type.hasRawClass(ARRAY_LIST_CLASS)) {
            convert = createSingletonContainer(SingletonContainerDeserializer.ARRAY_LIST, type, List.class);
        } else if (type.hasRawClass(singletonListClass)) {
            convert = createSingletonContainer(SingletonContainerDeserializer.SINGLETON_LIST, type, List.class);
        } else if (type.hasRawClass(singletonSetClass)) {
            convert = createSingletonContainer(SingletonContainerDeserializer.SINGLETON_SET, type, Set.class);
        } else if (type.hasRawClass(unmodifiableListClass)) {
            convert = createSingletonContainer(SingletonContainerDeserializer.UNMODIFIABLE_LIST, type, List.class);
        } else if (type.hasRawClass(unmodifiableSetClass)) {
            convert = createSingletonContainer(SingletonContainerDeserializer.UNMODIFIABLE_SET, type, Set.class);
        } else {
            // Null tells the caller that no special deserializer applies to this type.
            return null;
        }
        return new StdDelegatingDeserializer<>(convert);
    }

    public static ValueDeserializer<?> createMapDeserializer(final DeserializationContext ctxt,
                                                             final JavaType type) throws JsonMappingException
    {
        SingletonContainerDeserializer convert;

        if (type.hasRawClass(singletonMapClass)) {
            convert = createSingletonContainer(SingletonContainerDeserializer.SINGLETON_MAP, type, Map.class);
        } else if (type.hasRawClass(unmodifiableMapClass)) {
            // unmodifiableMap is a wrapper
            convert = createSingletonContainer(SingletonContainerDeserializer.UNMODIFIABLE_MAP, type, Map.class);
        } else {
            return null;
        }

        return new StdDelegatingDeserializer<>(convert);
    }

    public static SingletonContainerDeserializer createSingletonContainer(final int kind, final JavaType type, final Class<?> deserClass)
    {
        // Narrows the requested type to its List, Set or Map supertype with the same type
        // parameters, so the delegate reads an ordinary container.
        final JavaType refined = type.findSuperType(deserClass);
        return new SingletonContainerDeserializer(kind, refined);
    }

    /**
     * Converts a deserialized container into a singleton or unmodifiable Set, List or Map.
     */
    public static class SingletonContainerDeserializer implements Converter<Object, Object>
    {

        protected static final int ARRAY_LIST = 7;

        protected static final int SINGLETON_SET = 1;

        protected static final int SINGLETON_LIST = 2;

        protected static final int SINGLETON_MAP = 3;

        protected static final int UNMODIFIABLE_SET = 4;

        protected static final int UNMODIFIABLE_LIST = 5;

        protected static final int UNMODIFIABLE_MAP = 6;

        /**
         * Selects the branch in convert; ARRAY_LIST and any unknown value fall through to default
         * and return the input unchanged.
         */
        public final int kind;

        /**
         * Refined List, Set or Map type, used as both the input type and the output type.
         */
        public final JavaType type;

        public SingletonContainerDeserializer(final int kind, final JavaType type) {
            this.type = type;
            this.kind = kind;
        }

        @Override
        public Object convert(final Object deserialized) {
            // A JSON null stays null without a size check.
            if (deserialized == null) {
                return null;
            }
            switch (kind) {
                // The unmodifiable kinds wrap the deserialized container itself and place no limit
                // on its size.
                case UNMODIFIABLE_SET:
                    return Collections.unmodifiableSet(Set.class.cast(deserialized));
                case UNMODIFIABLE_LIST:
                    return Collections.unmodifiableList(List.class.cast(deserialized));
                case UNMODIFIABLE_MAP:
                    return Collections.unmodifiableMap(Map.class.cast(deserialized));
                case SINGLETON_SET: {
                    final Set<?> set = Set.class.cast(deserialized);
                    // The size is checked first, because iterator().next() on an empty set or
                    // get(0) on an empty list would otherwise throw a less clear exception.
                    validateSize(set.size());
                    return Collections.singleton(set.iterator().next());
                }
                case SINGLETON_LIST: {
                    final List<?> list = List.class.cast(deserialized);
                    validateSize(list.size());
                    return Collections.singletonList(list.get(0));
                }
                case SINGLETON_MAP: {
                    final Map<?, ?> map = Map.class.cast(deserialized);
                    validateSize(map.size());
                    // The key and value of the single entry are copied into a new singleton map.
                    Map.Entry<?, ?> entry = map.entrySet().iterator().next();
                    return Collections.singletonMap(entry.getKey(), entry.getValue());
                }
                default:
                    return deserialized;
            }
        }

        public final void validateSize(final int size) {
            // Exactly one entry is allowed: a two-element JSON array for a singleton list fails
            // with "Can not deserialize Singleton container from 2 entries", and an empty array
            // fails with 0.
            if (size != 1) {
                throw new IllegalArgumentException("Can not deserialize Singleton container from " + size + " entries");
            }
        }

        @Override
        public JavaType getInputType(final TypeFactory typeFactory) {
            return type;
        }

        @Override
        public JavaType getOutputType(final TypeFactory typeFactory) {
            return type;
        }
    }
}
