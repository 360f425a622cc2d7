/*
 * Holds Jackson bean properties to be set from buffered content and can produce a renamed list of
 * them. deserializeAll replays the tokens from ParserSource once for each property. rename returns
 * a new PropertyList and leaves the list held here unchanged.
 */
package app.live;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.SettableBeanProperty;
import com.fasterxml.jackson.databind.util.NameTransformer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PropertyList {
    public final List<SettableBeanProperty> properties;

    public PropertyList() {
        properties = new ArrayList<SettableBeanProperty>();
    }

    public PropertyList(List<SettableBeanProperty> properties) {
        // The given list is kept as it is, so later changes the caller makes to it show up here.
        this.properties = properties;
    }

    public void addProperty(SettableBeanProperty property) {
        properties.add(property);
    }

    public Object deserializeAll(JsonParser p, DeserializationContext ctxt, 
            Object bean, ParserSource tb) throws IOException
    {
        for (int i = 0, len = properties.size(); i < len; ++i) {
            SettableBeanProperty prop = properties.get(i);
            // Each property needs its own parser, because reading advances a parser past the
            // tokens it consumes. h0 is called on each one before use, and an empty list returns
            // the bean untouched.
            JsonParser buffered = tb.createParser();
            buffered.h0();
            prop.deserializeAndSet(buffered, ctxt, bean);
        }
        return bean;
    }

    public PropertyList rename(NameTransformer transformer) {
        ArrayList<SettableBeanProperty> newProps = new ArrayList<SettableBeanProperty>(properties.size());
        for (SettableBeanProperty prop : properties) {
            String newName = transformer.transform(prop.getName());
            prop = prop.withSimpleName(newName);
            ValueDeserializer<Object> deser = prop.getValueDeserializer();
            if (deser != null) {
                ValueDeserializer<Object> newDeser = deser.unwrappingDeserializer(transformer);
                // The deserializer is replaced only when unwrappingDeserializer returns a
                // different instance.
                if (newDeser != deser) {
                    prop = prop.withValueDeserializer(newDeser);
                }
            }
            newProps.add(prop);
        }
        return new PropertyList(newProps);
    }
}
