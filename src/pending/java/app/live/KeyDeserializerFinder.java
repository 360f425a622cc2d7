package app.live;

import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;

/**
 * Interface for objects that can build {@link JsonKeyDeserializer}
 * instances for given types.
 */
public interface KeyDeserializerFinder
{
    /**
     * Method called to locate deserializer for given key type 'type'.
     *
     * @param type Specific type for which deserializer is needed
     * @param config Configuration to use
     *
     * @return {@link JsonKeyDeserializer} to use, if one could be found;
     *   {@code null} if not.
     */
    JsonKeyDeserializer findKeyDeserializer(JavaType type,
            DeserializationConfig config, DeserializerConfigHolder p)
        throws JsonMappingException;
}
