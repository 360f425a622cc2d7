/*
 * Jackson type serializer whose inclusion style is WRAPPER_ARRAY; the type handling itself comes
 * from BaseTypeSerializer.
 */
package app.live;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.BeanProperty;

public class WrapperArrayTypeSerializer extends BaseTypeSerializer
{
    public WrapperArrayTypeSerializer(TypeIdHandler idRes,
                                      BeanProperty property)
    {
        super(idRes, property);
    }

    @Override
    public JsonTypeInfo.As getTypeInclusion() { return JsonTypeInfo.As.WRAPPER_ARRAY; }

    @Override
    public WrapperArrayTypeSerializer forProperty(BeanProperty prop) {
        // Reuses this serializer when the property is the same instance, otherwise creates a new
        // one with the same idResolver.
        return (property == prop) ? this : new WrapperArrayTypeSerializer(idResolver, prop);
    }
}
