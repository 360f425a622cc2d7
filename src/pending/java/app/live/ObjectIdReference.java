package app.live;

import com.fasterxml.jackson.annotation.ObjectIdGenerator;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public final class ObjectIdReference
{
    /**
     * Generator used for constructing id values.
     */
    public final ObjectIdGenerator<?> generator;

    /**
     * Object id value, generated on first use.
     */
    public Object id;

    /**
     * Flag set once the full id has been written.
     */
    public boolean idWritten = false;

    public ObjectIdReference(ObjectIdGenerator<?> generator) {
        this.generator = generator;
    }

    /**
     * The id is generated once, on the first call; later calls return it whatever forPojo is.
     */
    public Object resolveId(Object forPojo)
    {
        if (id == null) {
            id = generator.generateId(forPojo);
        }
        return id;
    }

    /**
     * @param g Generator to use for writing out possible reference
     * 
     * @return {@code true} if reference was written (and caller does not have to), {@code false} if not
     */
    public boolean tryWriteReference(JsonGenerator g, SerializationProvider provider, IdWriterConfig cb)
        throws IOException
    {
        // Do we have a reference?
        if ((id != null) && (idWritten || cb.alwaysAsId)) {
            if (g.l()) {
                g.b(String.valueOf(id));
            } else {
                cb.serializer.serialize(id, g, provider);
            }
            // True tells the caller the object went out as a reference, so it must not be
            // serialized in full.
            return true;
        }
        return false;
    }

    /**
     * Writes the full Object Id value, either under the configured property
     * name or as a native Object Id if the generator allows it.
     */
    public void writeIdentity(JsonGenerator g, SerializationProvider provider, IdWriterConfig cb)
        throws IOException
    {
        // Set before writing, so later occurrences of the same object become references in
        // tryWriteReference.
        idWritten = true;

        if (g.l()) {

            String idStr = String.valueOf(id);
            g.w((Object) idStr);
            return;
        }
        // With no property name, nothing is written on this path, yet idWritten is still set.
        PropertyNameString idProp = cb.propertyName;
        if (idProp != null) {
            g.v(idProp);
            cb.serializer.serialize(id, g, provider);
        }
    }
}
