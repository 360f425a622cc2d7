package app.live;

import com.fasterxml.jackson.databind.DeserializationContext;

import java.io.IOException;

/**
 * Base class for deserializers that convert JSON Object key Strings
 * into key objects.
 */
public abstract class JsonKeyDeserializer
{
    /**
     * Converts the given key String into a key object.
     */
    public abstract Object deserializeKey(String key, DeserializationContext ctxt)
        throws IOException;

    /**
     * Intermediate base class for {@link JsonKeyDeserializer}
     * implementations.
     */
    public abstract static class AbstractKeyDeserializer extends JsonKeyDeserializer {
    }
}
