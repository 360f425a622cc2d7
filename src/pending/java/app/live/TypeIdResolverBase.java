/*
 * Base for type id resolvers that holds the base type and type factory, and its init does nothing.
 * getPropertyName returns whatever id the subclass's idFromValueAndType gives for the base type's
 * raw class with a null value, so subclasses must accept that null.
 */
package app.live;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeFactory;

public abstract class TypeIdResolverBase implements TypeIdResolver {
    public final JavaType _baseType;

    public final TypeFactory _typeFactory;

    public TypeIdResolverBase(JavaType baseType, TypeFactory typeFactory)
    {
        _baseType = baseType;
        _typeFactory = typeFactory;
    }

    @Override
    public void init(JavaType bt) {  }

    @Override
    public String getPropertyName() {
        return idFromValueAndType(null, _baseType.getRawClass());
    }

}
