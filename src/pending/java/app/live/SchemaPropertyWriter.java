/*
 * Contract for a property writer that records a property in a schema through a format visitor and
 * writes one field of an object to a JSON generator.
 */
package app.live;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ser.PropertyWriter;

public interface SchemaPropertyWriter {
    void depositSchemaProperty(PropertyWriter propertyWriter, JsonFormatVisitorWrapper jsonFormatVisitorWrapper, SerializerProvider provider) throws JsonMappingException;

    /**
     * Older overload that takes an object visitor directly.
     */
    @Deprecated
    void depositSchemaProperty(PropertyWriter propertyWriter, JsonObjectFormatVisitor jsonObjectFormatVisitor, SerializerProvider provider) throws JsonMappingException;

    void serializeAsField(Object obj, JsonGenerator jsonGenerator, SerializerProvider provider, PropertyWriter propertyWriter) throws Exception;
}
