/*
 * Maps between Java types and string type ids for polymorphic JSON: init takes the base type, and
 * typeFromId turns an id back into a JavaType.
 */
package app.live;

import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;

public abstract interface TypeIdResolver
{
    public void init(JavaType baseType);

    public String idFromValue(Object value);

    public String idFromValueAndType(Object value, Class<?> suggestedType);

    public JavaType typeFromId(ResolutionContext context, String id) throws IOException;
    
    public String getPropertyName();

    public String idMechanism();
}
