/*
 * Declares a factory that builds one kind of type handler per method from a Jackson JavaType, and
 * carries MapperSettings through ItemHolder. NullTypeFactory implements it by storing the settings
 * and returning null from every factory method.
 */
package app.live;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;

/**
 * Every create method may throw JsonMappingException, and callers must handle a null result, since
 * NullTypeFactory returns null from all of them.
 */
public interface TypeMappingFactory extends ItemHolder {

    ValueTypeHandler createValueHandler(JavaType paramJavaType) throws JsonMappingException;

    MapTypeHandler createMapSerializer(JavaType paramJavaType) throws JsonMappingException;

    ArrayTypeHandler createArraySerializer(JavaType paramJavaType) throws JsonMappingException;

    BeanTypeHandler createBeanSerializer(JavaType paramJavaType) throws JsonMappingException;

    EnumTypeHandler createEnumDeserializer(JavaType paramJavaType) throws JsonMappingException;

    TypedValueHandler createTypeSerializer(JavaType paramJavaType) throws JsonMappingException;

    ReferenceTypeHandler createReferenceSerializer(JavaType paramJavaType) throws JsonMappingException;

    KeyTypeHandler createKeySerializer(JavaType paramJavaType) throws JsonMappingException;

    PropertyTypeHandler createPropertyDeserializer(JavaType paramJavaType) throws JsonMappingException;

    /**
     * Factory that builds nothing: it keeps the settings it was given, which setItem can replace,
     * and answers null for every type.
     */
    class NullTypeFactory implements TypeMappingFactory {

        /**
         * Settings exposed through getItem and replaced in place by setItem.
         */
        public MapperSettings config;

        public NullTypeFactory(MapperSettings config) {
            this.config = config;
        }

        /**
         * Returns the settings object last passed to the constructor or to setItem.
         */
        @Override
        public MapperSettings getItem() {
            return config;
        }
        @Override
        public void setItem(MapperSettings config) {
            this.config = config;
        }


        /**
         * Returns null for any input, including a null JavaType.
         */
        @Override
        public ValueTypeHandler createValueHandler(JavaType javaType) throws JsonMappingException { return null; }

        @Override
        public MapTypeHandler createMapSerializer(JavaType javaType) throws JsonMappingException { return null; }

        @Override
        public ArrayTypeHandler createArraySerializer(JavaType javaType) throws JsonMappingException { return null; }

        @Override
        public BeanTypeHandler createBeanSerializer(JavaType javaType) throws JsonMappingException { return null; }

        @Override
        public EnumTypeHandler createEnumDeserializer(JavaType javaType) throws JsonMappingException { return null; }

        @Override
        public TypedValueHandler createTypeSerializer(JavaType javaType) throws JsonMappingException { return null; }

        @Override
        public ReferenceTypeHandler createReferenceSerializer(JavaType javaType) throws JsonMappingException { return null; }

        @Override
        public KeyTypeHandler createKeySerializer(JavaType javaType) throws JsonMappingException { return null; }

        @Override
        public PropertyTypeHandler createPropertyDeserializer(JavaType javaType) throws JsonMappingException { return null; }
    }
}
