/*
 * Type adapter that converts between JSON arrays and Java arrays of any component type. FACTORY
 * creates it only for array types, taking the component adapter from the Gson instance. Elements
 * pass through a ComponentTypeAdapter built from that adapter. The array itself is created and
 * read by reflection, so primitive component types work as well as object ones.
 */
package app.live;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class ArrayTypeAdapter<E> extends TypeAdapter<Object> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            Type type = typeToken.getType();
            // Returning null marks the type as not handled by this factory; both generic array
            // types and array classes get through.
            if (!(type instanceof GenericArrayType) && (!(type instanceof Class) || !((Class) type).isArray())) {
                return null;
            }
            Type componentType = $Gson$Types.i(type);
            TypeAdapter<?> componentTypeAdapter = gson.getAdapter(TypeToken.get(componentType));
            return new ArrayTypeAdapter(gson, componentTypeAdapter, $Gson$Types.w(componentType));
        }
    };
    public final TypeAdapter<E> elementTypeAdapter;
    public final Class<E> componentType;

    public ArrayTypeAdapter(Gson context, TypeAdapter<E> componentTypeAdapter, Class<E> componentType) {
        this.elementTypeAdapter = new ComponentTypeAdapter<>(context, componentTypeAdapter, componentType);
        this.componentType = componentType;
    }

    @Override
    public Object read(TokenReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // A JSON array gives no length up front, so elements are collected in a list first and
        // then copied into an array of exactly that size. For example, [1,2,3] with an int
        // component becomes an int[] of length 3, and [] becomes an array of length 0.
        List<E> list = new ArrayList<>();
        in.beginArray();
        while (in.hasNext()) {
            E instance = this.elementTypeAdapter.read(in);
            list.add(instance);
        }
        in.endArray();
        int size = list.size();
        Object array = Array.newInstance(componentType, size);
        for (int i = 0; i < size; ++i) {
            // Array.set unboxes values for primitive component types and throws
            // IllegalArgumentException if an element read as null lands in one.
            Array.set(array, i, list.get(i));
        }
        return array;
    }

    @Override
    public void write(TokenWriter out, Object array) throws IOException {
        if (array == null) {
            out.nullValue();
            return;
        }
        out.beginArray();
        for (int i = 0, length = Array.getLength(array); i < length; ++i) {
            @SuppressWarnings("unchecked")
            E value = (E) Array.get(array, i);
            elementTypeAdapter.write(out, value);
        }
        out.endArray();
    }
}
