/*
 * Wraps a value to be written to JSON as it is. JsonSerializable values serialize themselves, and
 * other values go to the generator either as a SerializableString or as their String.valueOf text.
 */
package app.live;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public class RawValue implements JsonSerializable {
    public Object value;

    public RawValue(String v) {
        this.value = v;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RawValue)) {
            return false;
        }
        Object _value = ((RawValue) o).value;
        // The same reference, including both being null, counts as equal; otherwise the held
        // value's equals decides.
        if (this.value == _value) {
            return true;
        }
        if (this.value != null && this.value.equals(_value)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Null hashes to 0, which matches equals treating two null values as equal.
        return this.value == null ? 0 : this.value.hashCode();
    }

    public void writeRawValue(JsonGenerator jgen) throws IOException {
        if (this.value instanceof SerializableString) {
            jgen.i((SerializableString) this.value);
        } else {
            // String.valueOf turns a null value into the text null rather than throwing.
            jgen.x(String.valueOf(this.value));
        }
    }

    @Override
    public void serialize(JsonGenerator jgen, SerializerProvider provider) throws IOException {
        if (this.value instanceof JsonSerializable) {
            ((JsonSerializable) this.value).serialize(jgen, provider);
        } else {
            writeRawValue(jgen);
        }
    }

    @Override
    public void serializeWithType(JsonGenerator jgen, SerializerProvider provider, TypeSerializer typeSer) throws IOException {
        // Typed serialization is delegated for JsonSerializable values, and a SerializableString
        // is written through serialize.
        if (this.value instanceof JsonSerializable) {
            ((JsonSerializable) this.value).serializeWithType(jgen, provider, typeSer);
        } else if (this.value instanceof SerializableString) {
            serialize(jgen, provider);
        }
    }

    @Override
    public String toString() {
        // Reports the held value's class name via ClassNames, not the value itself.
        return String.format("[RawValue of type %s]", ClassNames.classNameOf(this.value));
    }

    public void writeValue(JsonGenerator jgen) throws IOException {
        if (this.value instanceof JsonSerializable) {
            jgen.i(this.value);
        } else {
            writeRawValue(jgen);
        }
    }
}
