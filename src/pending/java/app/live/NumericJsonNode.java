/*
 * Abstract base for numeric JSON nodes: numberType reports null, and each subclass supplies
 * serialize to write itself through a generator.
 */
package app.live;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;

public abstract class NumericJsonNode extends JsonNode implements JsonSerializable {
    @Override
    public JsonParser.NumberType numberType() {
        return null;
    }

    @Override
    public abstract void serialize(JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException;
}
