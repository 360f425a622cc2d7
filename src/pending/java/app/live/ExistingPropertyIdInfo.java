/*
 * Jackson type-id info with EXISTING_PROPERTY inclusion, so the type id is read from a regular
 * property. withProperty reuses this instance for the same property object and otherwise copies
 * the resolver and name.
 */
package app.live;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.BeanProperty;

public class ExistingPropertyIdInfo extends TypeIdResolverBase2 {
    public ExistingPropertyIdInfo(TypeIdResolver idRes, BeanProperty prop, String propName) {
        super(idRes, prop, propName);
    }

    @Override
    public JsonTypeInfo.As getInclusion() {
        return JsonTypeInfo.As.EXISTING_PROPERTY;
    }

    @Override
    public ExistingPropertyIdInfo withProperty(BeanProperty prop) {
        return (property == prop) ? this : new ExistingPropertyIdInfo(idResolver, prop, propertyName);
    }
}
